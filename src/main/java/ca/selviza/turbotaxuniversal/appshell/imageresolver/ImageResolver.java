/*
 * Loads a named image from the static content host, answering from an in-memory bitmap cache first
 * and otherwise fetching over Volley. A single shared instance holds the ImageLoader taken from
 * ServiceBroker when it is first created, and both resolveImage overloads end in the five-argument
 * one. Results go either into a supplied ImageView, followed by the id and tag success callback,
 * or, with no view, to the success callback that takes the bitmap. Bitmaps fetched from the
 * network are put into the ServiceBroker bitmap cache under the image name.
 */
package ca.selviza.turbotaxuniversal.appshell.imageresolver;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ca.selviza.turbotaxuniversal.appshell.servicebroker.ServiceBroker;
import ca.selviza.turbotaxuniversal.appshell.utils.Configuration;
import ca.selviza.turbotaxuniversal.logging.Logger;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ImageResolver {

    /**
     * Created lazily by getInstance; synchronizing that method keeps two threads from each
     * building an instance.
     */
    private static ImageResolver mInstance;
    private ImageLoader mImageLoader = null;
    private String TAG = "ImageResolver";

    private ImageResolver() {
        // The loader is read once here, so later changes to the broker's loader are not seen by
        // this instance.
        mImageLoader = ServiceBroker.getInstance().getImageLoader();
    }

    public synchronized static ImageResolver getInstance() {

        if(mInstance == null)
            mInstance = new ImageResolver();
        return mInstance;
    }

    /**
     * Delegates with a null view, so results arrive through the success callback that takes the
     * bitmap.
     */
    public void resolveImage(final String imageName, final ImageResolverCallbacks callbacks, final String image_request_tag, final String request_id) {

        resolveImage(null, imageName, callbacks, image_request_tag, request_id);
    }


    public void resolveImage(final ImageView imageView, final String imageName, final ImageResolverCallbacks callbacks, final String image_request_tag, final String request_id) {

        final String staticContentDeliveryNetworkURL = Configuration.getStaticContentDeliveryNetworkURL();
        // With no base URL, or later with no image name, only the error callback fires (when
        // callbacks is non-null) and nothing is loaded.
        if(staticContentDeliveryNetworkURL == null) {


            if (callbacks != null)
                callbacks.errorResponse("Static Content URL Unavailable", request_id, image_request_tag);
        }
        else {
            if(imageName == null) {

                if (callbacks != null)
                    callbacks.errorResponse("Image Name Unavailable", request_id, image_request_tag);
            }
            else {

                // The base is used as is, with no separator added: a base ending in "/" plus the
                // image "a.png" gives base + "tto/img/a.png".
                final String imageUrl = staticContentDeliveryNetworkURL + "tto/img/" + imageName;

                Logger.d(Logger.Type.CONSOLE, TAG, "Image URL " + imageUrl);

                // The cache key is the bare image name, not the full URL, so the same name hits
                // the same entry whatever base URL is configured.
                Bitmap cachedImage = ServiceBroker.getInstance().getmLruBitmapCache().getBitmap(imageName);

                if (cachedImage == null )
                    Logger.d(Logger.Type.CONSOLE, TAG, "Cached bitmap null");

                if (cachedImage != null) {

                    Logger.d(Logger.Type.CONSOLE, TAG, "Using Cached Image");

                    // A cache hit with an ImageView sets the image and sends a success callback,
                    // like the network path.
                    if (imageView != null) {
                        imageView.setImageBitmap(cachedImage);
                        if (callbacks != null)
                            callbacks.successResponse(request_id, image_request_tag);
                    } else {

                        callbacks.successResponse(cachedImage,request_id, image_request_tag);
                    }
                } else {
                    Logger.d(Logger.Type.CONSOLE, TAG, "Fetching Image from Server");
                    // Volley may call onResponse more than once, first immediately with a null
                    // bitmap; an immediate null bitmap is ignored, a later one reports an error.
                    mImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Volley's error message is passed on unchanged as the error text.
                            if(callbacks != null)
                                callbacks.errorResponse(error.getMessage(), request_id, image_request_tag);
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            // A non-null bitmap is delivered first and only then stored in the
                            // cache, so the next request for the same name is served from memory.
                            if (response.getBitmap() != null) {

                                Logger.d(Logger.Type.CONSOLE, TAG, "Image Cached Successfully");
                                if (imageView != null) {
                                    imageView.setImageBitmap(response.getBitmap());
                                    if (callbacks != null)
                                        callbacks.successResponse(request_id, image_request_tag);
                                } else if (callbacks != null) {
                                    callbacks.successResponse(response.getBitmap(), request_id, image_request_tag);
                                }

                                ServiceBroker.getInstance().getmLruBitmapCache().put(imageName, response.getBitmap());
                           }
                            else if (!isImmediate && callbacks != null)
                                callbacks.errorResponse("Cannot fetch the image", request_id, image_request_tag);
                        }
                    });
                }
            }
        }
    }


}
