/*
 * Serializable holder for one captured image: raw bytes with a rotation, or URIs for the full,
 * cropped and thumbnail images, plus size, scale factor and EXIF key/value pairs. Uri is not
 * serializable, so the three URIs are transient and travel as strings through the custom
 * writeObject and readObject.
 */
package com.intuit.mobilelib.imagecapture;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ImageData implements Serializable{
    /**
     * Stays null when the image is referenced only by URI.
     */
    private byte[] imageData = null;
    private transient Uri imageURI = null;
    private transient Uri croppedImageURI = null;
    private transient Uri thumbnailURI = null;
    private int imageWidth;
    private int imageHeight;
    /**
     * Defaults are no rotation and a scale of 1.0; width and height stay 0 until set.
     */
    private int rotation = 0;
    private float imageScaleFactor = 1.0f;

    private Map<String, String> exifDataMap = new HashMap<>();

    public ImageData() {
    }

    public ImageData(Uri imageURI, Uri croppedImageURI, Uri thumbnailURI) {
        this();
        this.imageURI = imageURI;
        this.croppedImageURI = croppedImageURI;
        this.thumbnailURI = thumbnailURI;
    }

    public ImageData(byte[] imageData, int rotation) {
        this();
        this.imageData = imageData;
        this.rotation = rotation;
    }

    public ImageData(Uri imageURI) {
        this();
        this.imageURI = imageURI;
    }

    public ImageData(byte[] imageData, byte[] croppedImageData, int rotation) {
        this(imageData, rotation);
    }

    public void addExifData(String key, String value){
        if( exifDataMap != null ) {
            exifDataMap.put(key, value);
        }
    }

    public Uri getCroppedImageURI() {
        return croppedImageURI;
    }

    /**
     * Renders the EXIF pairs inside braces with quoted keys, leaves values unquoted and skips null
     * values. For example, Make=X and ISO=100 give {"Make": X, "ISO": 100}, in HashMap order,
     * which is not fixed. The result parses as JSON only when each value is already a JSON
     * literal.
     */
    public String getExifDataStr(){
        StringBuilder template = new StringBuilder();

        template.append("{");

        int element = 0;
        for( String key : exifDataMap.keySet() ){
            String value = exifDataMap.get(key);
            if( value != null ) {
                // element counts only emitted pairs, so a skipped null value never leaves a stray
                // comma.
                if( element > 0 ){
                    template.append(", ");
                }
                template.append("\"")
                        .append(key)
                        .append("\": ")
                        .append(value);
                element++;
            }
        }
        template.append("}");
        return template.toString();
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageRotation() {
        return rotation;
    }

    public float getImageScaleFactor() {
        return imageScaleFactor;
    }

    public Uri getImageURI() {
        return imageURI;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public Uri getThumbnailURI() {
        return thumbnailURI;
    }

    public void setCroppedImageURI(Uri croppedImageURI) {
        this.croppedImageURI = croppedImageURI;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setImageScaleFactor(float imageScaleFactor) {
        this.imageScaleFactor = imageScaleFactor;
    }

    public void setImageURI(Uri imageURI) {
        this.imageURI = imageURI;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setThumbnailURI(Uri thumbnailURI) {
        this.thumbnailURI = thumbnailURI;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // After the default fields, the three URIs are written as strings, or null, in the fixed
        // order image, cropped, thumbnail.
        out.writeObject(imageURI != null ? imageURI.toString() : null);
        out.writeObject(croppedImageURI != null ? croppedImageURI.toString() : null);
        out.writeObject(thumbnailURI != null ? thumbnailURI.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // These reads must follow writeObject's exact order; toUri turns a stored null back into a
        // null Uri.
        imageURI = toUri((String) in.readObject());
        croppedImageURI = toUri((String) in.readObject());
        thumbnailURI = toUri((String) in.readObject());
    }

    private static Uri toUri(String value) {
        return value != null ? Uri.parse(value) : null;
    }
}
