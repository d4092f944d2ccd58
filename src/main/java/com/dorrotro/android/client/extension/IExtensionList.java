package com.dorrotro.android.client.extension;

import java.util.List;

/**
 * A list of extensions with unique ids.
 */
public interface IExtensionList {
    void addExtension(String id, String data, boolean failIfUnknown);

    List<? extends IExtension> getExtensions();

    void removeExtension(String id);

    /**
     * Returns null when no extension has this id; SafetyNetHelper relies on that.
     */
    IExtension getExtension(String id);
}
