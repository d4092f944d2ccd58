/*
 * Receives an image result: a bitmap with id and tag, an id and tag alone, or an error text.
 */
package ca.selviza.turbotaxuniversal.appshell.imageresolver;

import android.graphics.Bitmap;

public interface ImageResolverCallbacks {

    void successResponse(Bitmap responseBitmap ,String id, String tag);

    void successResponse(String id,  String tag);

    void errorResponse(String error, String id, String tag);
}
