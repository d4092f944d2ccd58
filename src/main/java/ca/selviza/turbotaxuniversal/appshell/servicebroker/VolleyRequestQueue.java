package ca.selviza.turbotaxuniversal.appshell.servicebroker;

import android.text.TextUtils;

import ca.selviza.turbotaxuniversal.TurboTaxUniversalApp;
import ca.selviza.turbotaxuniversal.logging.Logger;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Singleton holder for the Volley request queues.
 */
public class VolleyRequestQueue {

    private static final String TAG = "VolleyRequestQueue";
    /**
     * Created eagerly, so the null check in getInstance only acts as a fallback.
     */
    private static VolleyRequestQueue _instance = new VolleyRequestQueue();
    /**
     * Static, unlike the image queue, so it is shared by every instance.
     */
    private static RequestQueue mRequestQueue;
    private RequestQueue mImageRequestQueue;

    private VolleyRequestQueue() {
        //private constructor to make singleton;
    }

    /**
     * synchronized method to make User of VolleyRequestQueue thread safe
     *
     * @return instance of this class
     */
    public static synchronized VolleyRequestQueue getInstance() {

        if (_instance == null) {
            _instance = new VolleyRequestQueue();
        }
        return _instance;
    }

    /**
     * This will return the singleton instance of the request queue
     * or it will return a new request queue object
     *
     * @return request queue object
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue does not hold an Activity.
            mRequestQueue = Volley.newRequestQueue(TurboTaxUniversalApp.getInstance());
        }
        return mRequestQueue;
    }

    /**
     * This will return a image request queue object
     *
     * @return image request queue object
     */
    public RequestQueue getImageRequestQueue() {
        // Kept separate from the API queue. cancelPendingRequests and the request tag never touch
        // it.
        if (mImageRequestQueue == null) {
            mImageRequestQueue = Volley.newRequestQueue(TurboTaxUniversalApp.getInstance());
        }
        return mImageRequestQueue;
    }

    /**
     * This will add a request to request queue
     *
     * @param req Volley request.
     * @param tag request tag
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Every request added here skips the cache, whatever the caller set. Clearing the main
        // cache only drops entries from requests queued elsewhere.
        req.setShouldCache(false);  //To disable cache for this request
        Logger.d(Logger.Type.CONSOLE, TAG, String.format("Adding request to queue: %s", req.getUrl()));
        if (getRequestQueue() != null) {
            getRequestQueue().add(req);
        }
    }


    /**
     * This will cancel the pending requested with tag
     *
     * @param tag request tag
     */
    public void cancelPendingRequests(Object tag) {
        // Reads the field directly so cancelling never creates a queue. Before the first request
        // there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * This will clear the caches of the request and image request queues
     */
    public void clearCache() {
        clearCache(getRequestQueue());
        clearCache(getImageRequestQueue());
    }

    /**
     * This will clear the specific request queue cache
     *
     * @param requestQueue request from where the cache has to be cleared
     */
    private void clearCache(RequestQueue requestQueue) {
        if (requestQueue == null) {
            return;
        }

        Cache cache = requestQueue.getCache();

        if (cache != null) {
            cache.clear();
        }
    }
}
