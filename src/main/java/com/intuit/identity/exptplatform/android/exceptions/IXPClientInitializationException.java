package com.intuit.identity.exptplatform.android.exceptions;

/**
 * The client could not be initialized (cache not primed, bad configuration...).
 */
public class IXPClientInitializationException extends Exception {

    private static final long serialVersionUID = -2512296398227211395L;

    /**
     * Checked, unlike the unchecked IXPException, so every caller of initialization must handle
     * it.
     */
    public IXPClientInitializationException(String s) {
        super(s);
    }

    public IXPClientInitializationException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
