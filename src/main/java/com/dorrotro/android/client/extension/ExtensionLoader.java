/*
 * Builds the list of extension processors once and caches it in one shared instance: three
 * built-in processors come first, then any classes named in the customExtensions config entry,
 * each created by reflection through a public constructor that takes a Context. Later calls return
 * the cached list, so config changes made after the first call are not picked up.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ExtensionLoader {

    public static final String TAG = ExtensionLoader.class.getSimpleName();

    public final Context context;
    public List<IExtensionProcessor> extensions;
    public static ExtensionLoader instance = null;

    public ExtensionLoader(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument; the instance keeps the context from whichever
     * call created it.
     */
    public static ExtensionLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ExtensionLoader.class) {
                if (instance == null) {
                    instance = new ExtensionLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * use config info to load the appropriate extensions
     *
     * @return the built-in extensions followed by the configured custom ones
     */
    public List<IExtensionProcessor> loadExtensions() {

        if (extensions == null) {

            extensions = new ArrayList<>();

            // built-in extensions
            extensions.add(new SafetyNetHelper(context));
            extensions.add(new LocationTracker(context));
            extensions.add(new JailBreakRiskSignal(context));

            // load any statically defined/linked extensions
            JsonElement cfgElem = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customExtensions);
            // The customExtensions value must be a JSON array of fully qualified class names, each
            // naming an IExtensionProcessor with a public (Context) constructor.
            if (cfgElem != null) {
                JsonArray extElems = cfgElem.getAsJsonArray();

                for(JsonElement elem : extElems) {
                    String cls = elem.getAsString();
                    // asSubclass throws ClassCastException for a class that does not implement
                    // IExtensionProcessor, and getConstructor needs exactly one Context parameter.
                    // Any such failure is logged and only that entry is skipped, so the remaining
                    // entries still load in array order.
                    try {
                        @SuppressWarnings("unchecked")
                        Class<? extends IExtensionProcessor> extCls = (Class<? extends IExtensionProcessor>) Class.forName(cls).asSubclass(IExtensionProcessor.class);
                        Constructor<? extends IExtensionProcessor> constructor = extCls.getConstructor(Context.class);
                        IExtensionProcessor extension = constructor.newInstance(context);
                        extensions.add(extension);
                    } catch (Exception e) {
                        Logger.e(TAG, "Unable to load extension class :" + cls, e);
                    }
                }
            }
        }
        return extensions;
    }
}
