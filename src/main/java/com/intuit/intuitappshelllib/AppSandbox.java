package com.intuit.intuitappshelllib;

import com.intuit.appshellwidgetinterface.sandbox.ISandbox;

/**
 * The public sandbox a host app or widget builds: default delegates, or a copy of another
 * sandbox's delegates.
 */
public class AppSandbox extends MobileSandbox {

    public AppSandbox() {
        super();
    }

    /**
     * Builds from another sandbox; MobileSandbox decides which delegates are taken over.
     */
    public AppSandbox(ISandbox sandbox) {
        super(sandbox);
    }
}
