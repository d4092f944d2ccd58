/*
 * Describes one web session the shell can prepare, built from either a web shell or a web app
 * session extension, and decides whether a widget descriptor can run in it. match first checks the
 * widget's target: a WidgetDescriptor must list this session's web shell type, and a
 * WebWidgetDescriptor must name this session's web app. It then compares hydration strategies and,
 * only when both sides give one, target URL aliases. toMap flattens the target and strategy into
 * string pairs.
 */
package com.intuit.intuitappshelllib.hydration;

import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppWebSessionExtension;
import com.intuit.intuitappshelllib.webshell.WebSessionExtension;
import com.intuit.intuitappshelllib.widget.HydrationStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * A web session the shell can prepare: what it loads (web shell or web app) and how it is
 * hydrated.
 */
public class WebSessionConfig {
    /**
     * Holds a WebShellConfig or a WebAppConfig, depending on which constructor ran; match and
     * toMap branch on its runtime type.
     */
    private final IWebConfig mWebConfig;
    /**
     * May be null; match then treats the strategy as none, and toMap leaves it out.
     */
    private final HydrationConfig mHydrationConfig;

    public WebSessionConfig(WebSessionExtension extension) {
        mWebConfig = extension.webShellConfig;
        mHydrationConfig = extension.hydrationConfig;
    }

    public WebSessionConfig(WebAppWebSessionExtension extension) {
        mWebConfig = extension.webAppConfig;
        mHydrationConfig = extension.hydrationConfig;
    }

    public IWebConfig getWebConfig() {
        return mWebConfig;
    }

    public HydrationConfig getHydrationConfig() {
        return mHydrationConfig;
    }

    /**
     * Whether a widget can be loaded in this session: same hydration (a missing strategy counts as
     * none; the target aliases count only when both are given), and a web shell the widget
     * supports or the web app it names.
     */
    public boolean match(IWidgetDescriptor descriptor) {
        // These are filled from whichever descriptor type matched below, and then compared once
        // for both types.
        String strategy;
        String alias;
        if (descriptor instanceof WidgetDescriptor) {
            WidgetDescriptor.PlatformConfiguration configuration = ((WidgetDescriptor) descriptor).platformConfiguration;
            if (configuration == null) {
                return false;
            }
            strategy = configuration.hydrationStrategy;
            alias = configuration.hydrationTargetUrlAlias;
            // A WidgetDescriptor can run only in a web shell session, and only when both its
            // supported list and the shell type are present.
            if (!(mWebConfig instanceof WebShellConfig) || configuration.supportedWebShells == null
                    || ((WebShellConfig) mWebConfig).getWebShellType() == null) {
                return false;
            }
            boolean supported = false;
            // Compares the enum constant's name, ignoring case, so a listed shell in any letter
            // case matches.
            for (String webShell : configuration.supportedWebShells) {
                if (webShell.equalsIgnoreCase(((WebShellConfig) mWebConfig).getWebShellType().name())) {
                    supported = true;
                }
            }
            if (!supported) {
                return false;
            }
        } else if (descriptor instanceof WebWidgetDescriptor) {
            WebWidgetDescriptor.PlatformConfiguration configuration = ((WebWidgetDescriptor) descriptor).platformConfiguration;
            if (configuration == null || configuration.supportedWebApp == null || !(mWebConfig instanceof WebAppConfig)
                    || !configuration.supportedWebApp.equalsIgnoreCase(((WebAppConfig) mWebConfig).getWebAppName())) {
                return false;
            }
            strategy = configuration.hydrationStrategy;
            alias = configuration.hydrationTargetUrlAlias;
        } else {
            return false;
        }
        HydrationStrategy sessionStrategy = mHydrationConfig != null ? mHydrationConfig.getHydrationStrategy() : null;
        // A missing strategy on either side counts as none, so a widget with no strategy matches a
        // session with no hydration config, but not a session hydrated another way.
        String sessionStrategyName = sessionStrategy != null ? sessionStrategy.name() : HydrationStrategy.none.name();
        String widgetStrategyName = strategy != null ? strategy : HydrationStrategy.none.name();
        if (!widgetStrategyName.equalsIgnoreCase(sessionStrategyName)) {
            return false;
        }
        String sessionAlias = mHydrationConfig != null ? mHydrationConfig.getHydrationTargetUrlAlias() : null;
        // Rejects only when both aliases are given and differ: widget null with session "a"
        // matches, "a" with "A" matches, and "a" with "b" fails.
        return alias == null || sessionAlias == null || alias.equalsIgnoreCase(sessionAlias);
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (mWebConfig instanceof WebShellConfig) {
            WebShellConfig webShellConfig = (WebShellConfig) mWebConfig;
            // String.valueOf writes a null shell type as the text "null" instead of throwing.
            map.put("webShellType", String.valueOf(webShellConfig.getWebShellType()));
            map.put("webShellUrl", webShellConfig.getWebShellUrl());
        } else if (mWebConfig instanceof WebAppConfig) {
            WebAppConfig webAppConfig = (WebAppConfig) mWebConfig;
            map.put("webAppName", webAppConfig.getWebAppName());
            map.put("webAppUrl", webAppConfig.getWebAppUrl());
        }
        if (mHydrationConfig != null && mHydrationConfig.getHydrationStrategy() != null) {
            map.put("hydrationStrategy", mHydrationConfig.getHydrationStrategy().name());
        }
        return map;
    }

    @Override
    public String toString() {
        return "WebSessionConfig{webConfig=" + mWebConfig + ", hydrationConfig=" + mHydrationConfig + "}";
    }
}
