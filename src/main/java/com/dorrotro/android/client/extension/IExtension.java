package com.dorrotro.android.client.extension;

/**
 * One UAF extension: its id, its data and whether an unknown extension must fail the operation.
 */
public interface IExtension {
    String getId();

    /**
     * Free-form payload; SafetyNetHelper reads it as the SafetyNet API key.
     */
    String getData();

    boolean isFailIfUnknown();
}
