/*
 * Keeps an ordered list of extension entries, each with an id, a data string and a fail_if_unknown
 * flag. addExtension first drops any entry with the same id, so ids added through it do not
 * repeat.
 */
package com.dorrotro.android.client.appsdk;

import com.dorrotro.android.client.extension.IExtensionList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExtensionList implements IExtensionList {

	public final static String EXTENSION_DATA_KEY = "data";
	public final static String EXTENSION_ID_KEY = "id";
    public final static String EXTENSION_FAIL_IF_UNKNOWN_KEY = "fail_if_unknown";

	public final List<Extension> extensions;

	public ExtensionList(){
		extensions = new ArrayList<>();
	}

	/**
	 * Uses the given list object itself rather than a copy, so later changes made through either
	 * reference show up in both.
	 */
	public ExtensionList(List<Extension> extensions){
		this.extensions = extensions;
	}

    @Override
    public void addExtension(String id, String data, boolean fail_if_unknown) {
        // Removing first keeps ids unique, and a replaced entry moves to the end of the list.
        removeExtension(id);

        Extension extension = new Extension();
        extension.id = id;
        extension.data = data;
        extension.fail_if_unknown = fail_if_unknown;

        extensions.add(extension);
    }

    @Override
	public List<Extension> getExtensions(){
		return extensions;
	}

    @Override
    public void removeExtension(String id) {
        // extensions is null only when the list constructor was given null.
        if (extensions != null) {
            Iterator<Extension> iterator = extensions.iterator();
            while (iterator.hasNext()) {
                Extension extension = iterator.next();
                if (extension.getId().equals(id)) {
                    // Removing through the list rather than the iterator works here only because
                    // the method returns right away; only the first entry with this id is removed.
                    extensions.remove(extension);
                    return;
                }
            }
        }
    }

    @Override
    public Extension getExtension(String id) {
        if (extensions != null) {
            for (Extension extension : extensions) {
                if (extension.getId().equals(id)) {
                    return extension;
                }
            }
        }

        // No entry has this id, including when the list itself is null.
        return null;
    }
}
