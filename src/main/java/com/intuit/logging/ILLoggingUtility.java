/*
 * Static helpers for the logging library. It builds the provider list from configuration, merges
 * property maps in layers, turns a throwable into a type/text map, pulls an API version out of a
 * URL and assembles an endpoint URL. getProviders is the entry point that checks the providers map
 * before getProvidersFromConfig walks it. Providers call mergeRunTimeProps on every log call.
 */
package com.intuit.logging;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.intuit.logging.config.Endpoint;
import com.intuit.logging.config.ILConfiguration;
import com.intuit.logging.config.ILProviderConfig;
import com.intuit.logging.exception.ILException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ILLoggingUtility {

    /*
     * Get providers
     */
    protected static List<ILProvider> getProviders(ILConfiguration iLConfiguration) throws ILException {
        // A null providers map is rejected here because getProvidersFromConfig would otherwise
        // fail on it and report a less specific message.
        if (iLConfiguration.getProviders() == null) {
            throw new ILException("Logging Providers cannot be null");
        }
        return getProvidersFromConfig(iLConfiguration);
    }

    /**
     * Each entry of the providers map becomes a provider according to its type: local gives a
     * console provider, remote gives ILRemoteLogProvider, and custom loads the class named by the
     * entry's key. Unknown types add nothing. The list follows the map's iteration order.
     */
    protected static List<ILProvider> getProvidersFromConfig(ILConfiguration iLConfiguration) throws ILException {
        try {
            List<ILProvider> resultList = new ArrayList<>();
            for (Map.Entry<String, ILProviderConfig> entry : iLConfiguration.getProviders().entrySet()) {
                ILProviderConfig provider = entry.getValue();
                if (provider.getProviderType().equalsIgnoreCase(ILConstants.CONSOLE_LOG_TYPE)){
                    resultList.add(new ILConsoleLogProvider(entry.getKey(), iLConfiguration));
                }else if(provider.getProviderType().equalsIgnoreCase(ILConstants.REMOTE_LOG_TYPE)){
                    resultList.add(new ILRemoteLogProvider(entry.getKey(), iLConfiguration));
                }else if(provider.getProviderType().equalsIgnoreCase(ILConstants.CUSTOM_LOG_TYPE)){
                    // A custom provider that cannot be built is logged and skipped, so the other
                    // providers are still returned. The key must be a fully qualified class name
                    // with a public (String, ILConfiguration) constructor, and the class must
                    // implement ILProvider, otherwise the cast throws and is caught here too.
                    try {
                        Class customProviderClass = Class.forName(entry.getKey());
                        Constructor<?> customProviderConstructor = customProviderClass.getConstructor(String.class, ILConfiguration.class);
                        Object customProviderObject = customProviderConstructor.newInstance(entry.getKey().toString(), iLConfiguration);
                        ILProvider customProvider = (ILProvider) customProviderObject;
                        resultList.add(customProvider);
                    } catch (Exception e) {
                        //Getting the stack trace
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        String sStackTrace = sw.toString();
                        //Creating the json representation of the problematic object
                        ObjectMapper mapper = new ObjectMapper();
                        // If Jackson cannot serialize the provider config, the exception escapes
                        // this handler and the outer catch turns it into an ILException, so no
                        // list is returned.
                        String jsonInString = mapper.writer().writeValueAsString(provider);
                        Log.d(ILConstants.LOGGING_TAG, "Error while instantiating provider: " + entry.getKey() + " : " + jsonInString + "\nCaused by: \n" + sStackTrace);
                    }
                }
            }
            return resultList;
        } catch (Exception e) {
            throw new ILException("Providers could not be initialized : "+e.toString());
        }
    }

    /**
     * Later putAll calls override earlier ones in the order global, provider, call-time. For
     * example, global {env=qa}, provider {env=prod, x=1} and call {x=2} give {env=prod, x=2}. The
     * result is always a fresh HashMap. A null providers map throws NullPointerException here.
     */
    public static Map<String, Object> mergeRunTimeProps(Map<String, Object> runTimeProps, ILConfiguration iLConfiguration, String provider){
        Map<String, Object> mergedRunTimeProperties = new HashMap<String, Object>();
        Map<String, Object> globalRunTimeProperties = iLConfiguration.getAdditionalProps();
        if(globalRunTimeProperties!=null){
            mergedRunTimeProperties.putAll(globalRunTimeProperties);
        }
        ILProviderConfig providerProps = iLConfiguration.getProviders().get(provider);
        if(providerProps != null){
            Map<String, Object> providerRunTimeProperties = providerProps.getAdditionalProps();
            if(providerRunTimeProperties!=null) {
                mergedRunTimeProperties.putAll(providerRunTimeProperties);
            }
        }
        if(runTimeProps != null){
            mergedRunTimeProperties.putAll(runTimeProps);
        }
        return mergedRunTimeProperties;
    }

    protected static Map<String, String> normalizeThrowable(Throwable throwable) {
        Map<String, String> exceptionMap = new HashMap<>();
        // Type holds the simple class name, e.g. "IOException", and text holds the full stack
        // trace.
        exceptionMap.put(ILConstants.EXCEPTION_TYPE, throwable.getClass().getSimpleName());
        exceptionMap.put(ILConstants.EXCEPTION_TEXT, Log.getStackTraceString(throwable));
        return exceptionMap;
    }
    
    public static String extractOilApiVersion(String url){
        String oilApiVersion = ILConstants.DEFAULT_OIL_API_VERSION;

        Pattern pattern = Pattern.compile(ILConstants.OIL_VERSION_REGEX_PATTERN);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()){
            oilApiVersion = matcher.group(1);
        }
        return oilApiVersion;
    }

    public static String urlBuilder(Endpoint endpoint) throws ILException {
        if(endpoint == null){
            throw new ILException("Endpoint is missing from configuration.");
        }

        String protocol = endpoint.getProtocol();
        String host = endpoint.getHost();
        Integer port = endpoint.getPort();
        String basepath = endpoint.getBasepath();

        if(protocol == null || host == null || basepath == null){
            throw new ILException("Protocol, host, or base path is missing from configuration.");
        }

        return protocol.concat("://").concat(host).concat(port!=null?(":" + port):"").concat(basepath);
    }
}
