/*
 * Sends one snapshot of the reliable-transmission metrics monitor as a single log message to a
 * fixed url. dispatch stamps the monitor's sample time and copies its counters into a
 * MetricsMonitorStats. It turns that snapshot into a property map, merges runtime props into it
 * and wraps the message in one Item. It then asks the item queue to build a request through the
 * MetricsMonitorTransformer. Extra headers come from the logging callback before
 * transmitNetworkRequest hands the request to Volley and resets the monitor; the listeners only
 * log, so nothing here retries a failed metrics send.
 */
package com.intuit.logging.Metrics;

import android.app.Application;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intuit.logging.BaseLogMessage;
import com.intuit.logging.ILLogMessage;
import com.intuit.logging.ILLoggingUtility;
import com.intuit.logging.ILV2LogMessage;
import com.intuit.logging.IntuitLogging;
import com.intuit.logging.LogLevel;
import com.intuit.logging.config.ILConfiguration;
import com.intuit.logging.config.ILProviderConfig;
import com.intuit.logging.exception.ILException;
import com.intuit.utilities.components.reliabletransmission.DefaultDispatcher;
import com.intuit.utilities.components.reliabletransmission.Item;
import com.intuit.utilities.components.reliabletransmission.ItemQueue;
import com.intuit.utilities.components.reliabletransmission.Metrics.MetricsMonitor;
import com.intuit.utilities.components.reliabletransmission.NetworkRequest;
import com.intuit.utilities.components.reliabletransmission.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricsDispatcher extends DefaultDispatcher {
    private ItemQueue itemQueue;
    private MetricsMonitorTransformer metricsMonitorTransformer;
    private ILConfiguration config;
    private ILProviderConfig providerConfig;
    private String url;
    private String providerName;

    public MetricsDispatcher(Application application, ILConfiguration config, MetricsMonitorTransformer transformer,
                             ItemQueue itemQueue, ILProviderConfig providerConfig,String providerName, String url){
        super(application,null);
        this.config = config;
        this.metricsMonitorTransformer = transformer;
        this.itemQueue = itemQueue;
        this.providerConfig = providerConfig;
        this.providerName = providerName;
        this.url = url;
    }

    public void dispatch() throws Exception {
        Log.i("ReliableTransmission"," MetricsDispatcher dispatch Entry");
        // The sample time is written on the monitor first so the stats object built next reads
        // this same timestamp back.
        itemQueue.getMetricsMonitor().setSampleTimestamp(System.currentTimeMillis());
        MetricsMonitor monitor = itemQueue.getMetricsMonitor();
        MetricsMonitorStats stats = new MetricsMonitorStats(monitor.getSampleTimestamp(),monitor.getPreviousTimestamp(),config.isLoggingEnabled(),
                monitor.getRetryCount(), monitor.getMaxRetryConfig(),monitor.getAvgActualDispatchInterval(),monitor.getDispatchIntervalConfig(),monitor.getBatchSize(),
                monitor.getBatchSizeConfig(),monitor.getTimeOfLastDispatch(),monitor.getBatchDeletedDueToRetry(),monitor.getBatchDeletedDueToStorage(),
                monitor.getMessageDeletedDueToStorage(),monitor.getInsertCount());
        ObjectMapper objectMapper = new ObjectMapper();
        // Jackson builds the map from the stats getters, so keys follow getter names: isEnabled
        // gives the key enabled and getInsertCount gives insertCount.
        Map<String,Object> results = objectMapper.convertValue(stats,Map.class);
        Map<String,Object> mergedProps = new HashMap<>();
        mergedProps.putAll(ILLoggingUtility.mergeRunTimeProps(results,config,providerName));
        // mergedProps is passed by reference, so for non-v1 configs buildLogMessage adds the
        // destination entry to this same map.
        BaseLogMessage metricsLogMessage =buildLogMessage("Metrics monitor stats",mergedProps,LogLevel.DEBUG,null);
        List<Object> items = new ArrayList<>();
        items.add(new Item(metricsLogMessage));
        NetworkRequest networkRequest = itemQueue.buildNetworkRequest(metricsMonitorTransformer,
                itemQueue.getMethod(),url,
                itemQueue.getQueryParams(),
                itemQueue.getHeaders(), items);
        // A null request means nothing is sent and the monitor is not reset, so its counters carry
        // over to the next dispatch.
        if (networkRequest != null) {
            addAditionalHeaders(networkRequest);
            transmitNetworkRequest(networkRequest);
        }
        Log.i("ReliableTransmission"," MetricsDispatcher dispatch Exit");
    }


    /**
     * Picks the message type from oilVersion: only the exact string v1 gets an ILLogMessage with
     * the app id, while any other value, null included, gets an ILV2LogMessage tagged METRICS.
     * Device id, component and environment are set on both kinds.
     */
    private BaseLogMessage buildLogMessage(String msg, Map<String, Object> props, LogLevel logLevel, Throwable exception) {
        BaseLogMessage message;
        String oilVersion = config.getOilVersion();
        if(oilVersion!=null && oilVersion.equals("v1")){
            message = new ILLogMessage(msg, props, logLevel, exception);
            message.setAppId(config.getAppId());
        }else{
            try{
                props.put("oilProps.destination",IntuitLogging.getInstance().getMetricsStatsDestinations());
            }catch (ILException e){
                Log.e("ReliableTransmission", Log.getStackTraceString(e));
            }
            message = new ILV2LogMessage(msg, props, logLevel, exception);
            ((ILV2LogMessage)message).setEventType("METRICS");
        }
        message.setDeviceId(config.getDeviceId());
        message.setComponent("LoggingSDK");
        message.setEnv(providerConfig.getEnvironment());
        return message;
    }

    @Override
    public void transmitNetworkRequest(NetworkRequest networkRequest) {
        try {
            Log.i("ReliableTransmission"," MetricsDispatcher transmitNetworkRequest Entry");
            // Returning here skips the reset below, so with no network the monitor keeps
            // accumulating until a later dispatch queues a request.
            if (!isNetworkAvailable()) {
                Log.d("ReliableTransmission", " MetricsDispatcher No network connection available.");
                return;
            }
            Response.Listener<String> responseListener = getVolleyResponseListener(networkRequest);
            Response.ErrorListener errorListener = getVolleyErrorListener(networkRequest);
            networkRequest.setUrl(appendQueryParamsToUrl(networkRequest));

            VolleyStringRequest volleyStringRequest = new VolleyStringRequest(networkRequest,responseListener,errorListener);
            addToVolleyRequestQueue(volleyStringRequest,networkRequest.getId());
            // The reset runs as soon as the request is queued, not when the endpoint answers, so a
            // send that later fails has still cleared the counters.
            itemQueue.getMetricsMonitor().reset();
            Log.i("ReliableTransmission"," MetricsDispatcher transmitNetworkRequest Exit");

        }catch (Exception e){
            // The exception is logged and swallowed, so dispatch never sees a transmission
            // failure.
            Log.d("ReliableTransmission", Log.getStackTraceString(e));
        }
    }
    @Override
    protected Response.Listener<String> getVolleyResponseListener(NetworkRequest networkRequest) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ReliableTransmission","Response Received From Endpoint");
            }
        };
    }
    @Override
    protected Response.ErrorListener getVolleyErrorListener(NetworkRequest networkRequest) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ReliableTransmission"," MetricsDispatcher dispatch failure "+error.toString());
            }
        };
    }

    /**
     * Copies the request headers into a fresh map and hands it to the registered callback. A
     * returned map is merged over the copy, so callback values win on equal keys. A null return
     * leaves the request headers untouched, and any exception is printed and ignored.
     */
    private void addAditionalHeaders(NetworkRequest networkRequest) {
        try {
            Map<String, String> headers = new HashMap<>();
            if (networkRequest.getHeaders() != null) {
                headers.putAll(networkRequest.getHeaders());
            }
            Map<String, String> updatedHeaders = IntuitLogging.getInstance().getCallback().onPrepareNetworkRequest(headers);
            if (updatedHeaders == null) {
                return;
            }
            headers.putAll(updatedHeaders);
            networkRequest.setHeaders(headers);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
