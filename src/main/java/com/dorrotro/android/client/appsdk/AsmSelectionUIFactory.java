package com.dorrotro.android.client.appsdk;

/**
 * Pluggable ASM chooser. No factory is installed by default, so callers fall back to their own UI.
 */
public abstract class AsmSelectionUIFactory {

    /**
     * Null until setInstance is called. No default exists, so getInstance can return null.
     */
    public static AsmSelectionUIFactory instance;

    public static AsmSelectionUIFactory getInstance() {
        return instance;
    }

    public static void setInstance(AsmSelectionUIFactory instance) {
        synchronized (AsmSelectionUIFactory.class) {
            AsmSelectionUIFactory.instance = instance;
        }
    }

    public abstract AsmSelectionUI createAsmSelectionUIInstance();
}
