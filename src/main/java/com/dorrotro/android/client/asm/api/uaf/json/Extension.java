/*
 * Gson-mapped extension entry that exposes its id, data and fail_if_unknown flag through
 * IExtension.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.extension.IExtension;

public class Extension implements IExtension
{
    @Expose
    public Boolean fail_if_unknown;
    @Expose
    public String id;
    @Expose
    public String data;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public boolean isFailIfUnknown() {
        return fail_if_unknown;
    }

    public boolean isValid() {
        // Valid only with a non-empty id of at most 0x20 (32) characters, non-null data and a set
        // flag; a 33-character id fails.
        if (id == null || id.isEmpty() || id.length() > 0x20 || data == null || fail_if_unknown == null) {
            return false;
        }
        return true;
    }
}
