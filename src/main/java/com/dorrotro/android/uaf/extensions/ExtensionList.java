package com.dorrotro.android.uaf.extensions;

import android.util.Base64;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.extension.IExtensionList;
import com.dorrotro.android.client.utils.Charsets;

import java.util.ArrayList;
import java.util.List;

/**
 * List of extensions.
 * <p/>
 * Format of extension data field varies:
 * none (0 bytes)	- empty string ""
 * ASCII (utf-8)	- base64-url encoded
 */
public class ExtensionList implements IExtensionList {
    /**
     * ID of the "fallback" extension.
     * e.g. "Fallback to password". data contains provided string
     */
    public static final String FALLBACK_ID = "dorrotro.fallback";
    /**
     * ID of the "showWhenLocked" extension.
     * data empty string
     */
    public static final String SHOWWHENLOCKED_ID = "dorrotro.showWhenLocked";

    /**
     * Public and final only as a reference: callers and the list constructor may share and mutate
     * this list, so it is not a private copy.
     */
    public final List<Extension> extensions;


    public ExtensionList() {
        extensions = new ArrayList<Extension>();
    }


    @Override
    public List<Extension> getExtensions() {
        return extensions;
    }

    /**
     * Add an extension to the list of extensions
     * <p/>
     * If an extension with the same name already exists in the list, the old extension with the same name
     * is replaced.
     *
     * @param name The extension's name
     * @param data The extension's data
     * @param fail_if_unknown The extension's "fail_if_unknown" value
     *
     */
    @Override
    public void addExtension(String name, String data, boolean fail_if_unknown) {
        // Removing first keeps ids unique; the new entry then goes to the end of the list, not to
        // the old position.
        removeExtension(name);
        Extension e = new Extension();
        e.id = name;
        e.data = data;
        e.fail_if_unknown = fail_if_unknown;
        extensions.add(e);
    }

    /**
     * Remove an extension from the list
     *
     * @param name The name of the extension that should be removed
     */
    @Override
    public void removeExtension(String name) {
        if (extensions != null) {
            for (Extension e : extensions) {
                // A stored extension with a null id would throw here; a null name simply matches
                // nothing.
                if (e.getId().equals(name)) {
                    // Safe only because the loop breaks right after; continuing to iterate after
                    // remove would throw ConcurrentModificationException. Only the first match is
                    // removed.
                    extensions.remove(e);
                    break;
                }
            }
        }
    }

    /**
     * Get the named extension from the list
     *
     * @param name The name of the extension
     *
     * @return The extension, or null if not found
     */
    @Override
    public Extension getExtension(String name) {
        if (extensions != null) {
            for (Extension e : extensions) {
                if (e.getId().equals(name)) {
                    return e;
                }
            }
        }
        return null;
    }


    public ExtensionList(List<Extension> ext) {
        // Stores the given list as is, possibly null, which is why lookups check for null;
        // addExtension does not check and would throw on a null list.
        this.extensions = ext;
    }

    /**
     * Add fallback extension to the list
     *
     * @param fallbackText The text that should be displayed for the fallback option
     *
     * @return This object for chaining
     */
    public ExtensionList addFallbackExtension(String fallbackText) {
        // Data is the UTF-8 text as unpadded, unwrapped, URL-safe base64, e.g. "Hi" becomes "SGk".
        // A null fallbackText throws.
        addExtension(FALLBACK_ID, new String(Base64.encode(fallbackText.getBytes(Charsets.utf8Charset), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE), Charsets.utf8Charset), false);
        return this;
    }

    /**
     * Adds the Show when locked extension to the list
     *
     * @return This object for chaining
     */
    public ExtensionList addShowWhenLockedExtension()
    {
        // This extension carries no data, so its data is the empty string.
        addExtension(SHOWWHENLOCKED_ID, "", false);
        return this;
    }
}
