package com.intuit.intuitappshelllib.webshell;

import com.intuit.intuitappshelllib.hydration.HydrationConfig;
import com.intuit.intuitappshelllib.hydration.WebShellConfig;

/**
 * One "webSessions" extension entry that loads a web shell.
 */
public class WebSessionExtension {
    /**
     * Either field may be null; WebSessionConfig copies both references as they are.
     */
    public WebShellConfig webShellConfig;
    public HydrationConfig hydrationConfig;
}
