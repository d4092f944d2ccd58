package com.intuit.intuitappshelllib;

import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.intuitappshelllib.plugin.PluginConfig;
import com.intuit.intuitappshelllib.widget.IWidgetSpecService;
import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PluginManager is responsible for parsing the {@link PluginConfig} and registering the
 * extensions and widgets of the plugins.
 */
public class PluginManager implements IWidgetSpecService {

    /**
     * Keyed by plugin id. A later plugin with the same id replaces the stored config, but its
     * extensions and widgets are still added on top of the earlier ones in the ExtensionManager.
     */
    final Map<String, PluginConfig> pluginMap = new HashMap<>();

    private final ExtensionManager mExtensionManager;

    public PluginManager() {
        mExtensionManager = new ExtensionManager();
    }

    /**
     * This method registers the list of {@link PluginConfig} that are passed in
     *
     * @param pluginConfigs the list of plugins that should be iterated through.
     * @return a map which contains the extensions for the config files that have been passed in.
     * The key is a string that represents the name of the extensions. The value is the list of
     * extensions in the plugin configs.
     */
    public Map<String, List<JsonObject>> registerPlugins(List<PluginConfig> pluginConfigs) {
        // This map is fresh on every call, so the result holds only this call's extensions, while
        // the ExtensionManager keeps everything ever registered.
        Map<String, List<JsonObject>> extensionsMap = new HashMap<>();

        for (PluginConfig plugin : pluginConfigs) {
            // Throwing here stops partway through: plugins earlier in the list stay registered.
            if (plugin.id == null) {
                throw new IllegalArgumentException("No 'id' specified for plugin configuration");
            }

            // Keep track of all the plugin configs
            pluginMap.put(plugin.id, plugin);

            // Load extensions
            mExtensionManager.loadExtensions(plugin.extensions, extensionsMap);

            // Load widgets
            mExtensionManager.loadWidgets(plugin.widgets, extensionsMap);
        }

        // Return a map containing all the extension that were registered in the config file.
        return extensionsMap;
    }

    /**
     * This method registers a single plugin that is passed in
     *
     * @param pluginConfig the plugin that needs to be parsed
     * @return a map which contains the extensions for the config file that has been passed in.
     * The key is a string that represents the name of the extension.
     * The value is the list of extensions in the plugin config.
     */
    Map<String, List<JsonObject>> registerPlugin(PluginConfig pluginConfig) {
        List<PluginConfig> pluginConfigs = new ArrayList<>();
        pluginConfigs.add(pluginConfig);
        // This wraps the single config in a list so it follows exactly the same path as
        // registerPlugins.
        return registerPlugins(pluginConfigs);
    }

    /**
     * specId is either "id" or "id@version". The callback is invoked on the calling thread before
     * this method returns, with onFailure and DescriptorNotFound when no descriptor matches.
     */
    @Override
    public void getWidgetSpecs(String specId, final IWidgetSpecServiceCallback specServiceCallback) {
        // Grab the widget descriptor based on the spec id string, if we have it
        IWidgetDescriptor widgetDescriptor = getExtensionManager().getWidgetDescriptor(specId);
        if (widgetDescriptor != null) {
            specServiceCallback.onSuccess(widgetDescriptor);
        } else {
            specServiceCallback.onFailure(new AppShellError(
                    "com.intuit.appshell.widget",
                    AppShellErrorCodes.WidgetErrorCode.DescriptorNotFound.getValue(),
                    "Unable to find widget: " + specId));
        }
    }

    /**
     * @return the {@link ExtensionManager} associated with this class.
     */
    public ExtensionManager getExtensionManager() {
        return mExtensionManager;
    }
}
