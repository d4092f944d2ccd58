package com.intuit.mobile.png.sdk.network.http;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Helper class that is used to support Volley
 *
 */
public class VolleyHelper {

    /**
     * Static fields, so one queue and the first context passed in are shared by every
     * VolleyAsyncTask.
     */
    private static Context ctx;
    private static RequestQueue requestQueue;
    private static VolleyHelper instance;
    private final static String TAG = "PNG_" + VolleyHelper.class.getSimpleName();

    /**
     * Returns the instance of VolleyHelper
     * @param context - Context used by the application
     * @return - Volley helper instance
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        // Only the first caller's context is used. Later contexts are ignored.
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    /**
     * Private constructor that sets up and starts the request queue
     * @param context
     */
    private VolleyHelper(Context context) {
        ctx = context;
        // The response cache sits in the context's cache directory and is capped at 262144 bytes,
        // which is 256 KiB.
        DiskBasedCache cache = new DiskBasedCache(ctx.getCacheDir(), 262144);
        Network network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        // The queue must be started, or requests added to it are never dispatched and every
        // future.get times out.
        requestQueue.start();
    }

    /**
     * Gets the request queue to be used to perform Http Post calls
     * @return - Returns the request queue to be used
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
