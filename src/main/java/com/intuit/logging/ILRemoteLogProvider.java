/*
 * Sends log entries for one named provider to a remote endpoint through a reliable-transmission
 * item queue. The constructor takes the provider's settings from the shared configuration, creates
 * the purge and retry strategies by reflection, wires the dispatcher, collector and transformer
 * into the queue, and can start a metrics timer. Each log call merges runtime properties, builds a
 * v1 or v2 message from the oil version, shortens it if its JSON is too large, stamps component,
 * device and environment, and queues it. As the queue's callback, the provider passes send results
 * and header preparation on to the application callback held by IntuitLogging.
 */
package com.intuit.logging;

import android.util.Log;

import com.google.gson.Gson;
import com.intuit.logging.Metrics.MetricsDispatcher;
import com.intuit.logging.Metrics.MetricsMonitorTransformer;
import com.intuit.logging.Metrics.MetricsTimerTask;
import com.intuit.logging.config.ILConfiguration;
import com.intuit.logging.config.ILProviderConfig;
import com.intuit.logging.exception.ILException;
import com.intuit.utilities.components.reliabletransmission.BaseHTTPTransformer;
import com.intuit.utilities.components.reliabletransmission.DefaultCollector;
import com.intuit.utilities.components.reliabletransmission.DefaultDispatcher;
import com.intuit.utilities.components.reliabletransmission.ItemQueue;
import com.intuit.utilities.components.reliabletransmission.ItemQueueCallback;
import com.intuit.utilities.components.reliabletransmission.NetworkRequest;
import com.intuit.utilities.components.reliabletransmission.PurgeStrategy;
import com.intuit.utilities.components.reliabletransmission.RTConfiguration;
import com.intuit.utilities.components.reliabletransmission.RetryStrategy;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The same instance is both the logging provider and the item queue's callback, so queue events
 * come back through onSuccess, onError and onPrepareNetworkRequest.
 */
public class ILRemoteLogProvider implements ILProvider, ItemQueueCallback {


    Gson gson = new Gson();
    private ItemQueue itemQueue;
    private ILProviderConfig providerConfig;
    private ILConfiguration configuration;
    private String providerName;
    private MetricsDispatcher metricsDispatcher;
    private Timer timer;
    private MetricsTimerTask metricsTimerTask;

    /**
     * instantiate a item queue and configuring it according to the log configuration
     *
     * @throws Exception
     */
    public ILRemoteLogProvider(String providerName, ILConfiguration configuration) throws Exception {
        this.providerName = providerName;
        this.configuration = configuration;

        this.providerConfig = configuration.getProviders().get(this.providerName);
        RTConfiguration rtConfig = providerConfig.getRTConfiguration();
        // The URL, method, headers and query all come from the provider's endpoint, so the queue
        // sends to whatever that endpoint describes.
        rtConfig.setUrl(ILLoggingUtility.urlBuilder(providerConfig.getEndpoint()));
        rtConfig.setMethod(providerConfig.getEndpoint().getMethod());
        rtConfig.setHeaders(providerConfig.getEndpoint().getHeaders());


        // The app id goes into the endpoint headers here; for non-v1 versions the transformer
        // removes it again when it compresses a body.
        rtConfig.getHeaders().put("-X-APPID", this.configuration.getAppId());


        rtConfig.setQueryParams(providerConfig.getEndpoint().getQuery());
        // Each provider name gets its own item store identifier, so queued entries of different
        // providers are kept apart.
        rtConfig.setItemStoreIdentifier("Logging" + providerName);
        PurgeStrategy purgeStrategy;
        RetryStrategy retryStrategy;


        // The strategy class names are read from configuration, and each class needs a public
        // constructor that takes an RTConfiguration, or this throws and construction fails.
        Constructor constructor = Class.forName(rtConfig.getPurgeStrategy()).getConstructor(RTConfiguration.class);
        purgeStrategy = (PurgeStrategy) constructor.newInstance(rtConfig);

        constructor = Class.forName(rtConfig.getRetryStrategy()).getConstructor(RTConfiguration.class);
        retryStrategy = (RetryStrategy) constructor.newInstance(rtConfig);

        // The one retry strategy instance is given to both the dispatcher and the queue.
        itemQueue = new ItemQueue(IntuitLogging.application,
                rtConfig,
                new DefaultDispatcher(IntuitLogging.application, rtConfig, retryStrategy),
                new DefaultCollector(),
                new BaseHTTPTransformer(),
                retryStrategy,
                purgeStrategy
        );

        itemQueue.setItemQueueCallback(this);
        ILRemoteLogTransformer transformer = new ILRemoteLogTransformer();

        // Checking for the oil version entered. If v1 used then add the -X-INTUIT_TID along with intuit_tid

        String oilVersion = this.configuration.getOilVersion();
        // Only the exact string "v1" turns on legacy headers; null or any other value keeps the
        // default behaviour.
        if (oilVersion != null && oilVersion.equals("v1")) {
            transformer.setV1Legacy(true);
        }
        itemQueue.setTransformer(transformer);

        // if metricsMonitoring is enabled then create a dispatcher and transformer for metrics monitoring and start timer
        if (isMetricsMonitorEnabled()) {

            metricsDispatcher = new MetricsDispatcher(IntuitLogging.application, configuration, new MetricsMonitorTransformer(), itemQueue, providerConfig, providerName, getMetricsStatsUrl());
            metricsTimerTask = new MetricsTimerTask(metricsDispatcher);
            timer = new Timer();

            // The interval is in seconds and Timer wants milliseconds; with 30 seconds the first
            // report runs after 30000 ms and then every 30000 ms.
            timer.schedule(metricsTimerTask, getMetricsTimerInterval() * 1000, getMetricsTimerInterval() * 1000);
        }
    }




    /**
     * A null message becomes an empty string so later size and length checks can rely on it.
     */
    public void log(String component, String msg, LogLevel mLevel, Map<String, Object> props, Throwable error) throws ILException {
        if(msg == null){
            msg ="";
        }
        try {

            // Runtime properties are merged into a new map, so the caller's map is not used
            // directly for the message.
            Map<String,Object> modifiedProps = new HashMap<String,Object>();
            modifiedProps.putAll(ILLoggingUtility.mergeRunTimeProps(props, configuration, providerName));
            BaseLogMessage logMessage = buildLogMessage(msg,modifiedProps,mLevel,error);
            // The message is serialized once just to measure its size in UTF-8 bytes before it is
            // queued.
            byte [] logBytes= gson.toJson(logMessage).getBytes("UTF-8");
            int logBytesLength = logBytes.length;
            if(logBytesLength > ILConstants.MAX_BATCH_SIZE) {
                // Messages above 250000 bytes are rebuilt with the message and error message shortened.
                logMessage = trimLogMessage(msg,modifiedProps,mLevel,error);
            }
            // These fields are set after any trimming, so the shortened message carries them as
            // well.
            logMessage.setComponent(component);
            logMessage.setDeviceId(configuration.getDeviceId());
            logMessage.setEnv(providerConfig.getEnvironment());
            itemQueue.insertObject(logMessage);
        } catch (Exception e) {
            Log.d("LoggingUtility", Log.getStackTraceString(e));
            // Any failure is written to the debug log first and then passed to the caller wrapped
            // in an ILException.
            throw new ILException(e);
        }


    }

    /**
     * Stops the queue first; the timer exists only when metrics monitoring was enabled, hence the
     * null check.
     */
    protected void cancelDispatch() {
        itemQueue.stop();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void log(String component, String msg, LogLevel mLevel, Map<String, Object> props) throws ILException {

        log(component, msg, mLevel, props, null);

    }

    @Override
    public void logException(String component, String msg, Exception exception, LogLevel mLevel, Map<String, Object> props) throws ILException {
        log(component, msg, mLevel, props, exception);

    }

    @Override
    public void logError(String component, String msg, Error error, LogLevel mLevel, Map<String, Object> props) throws ILException {
        log(component, msg, mLevel, props, error);

    }

    public String getProviderName() {
        return providerName;
    }

    /**
     * Getting the shared instance can throw an ILException; it is printed and dropped so the queue
     * never sees it.
     */
    @Override
    public void onSuccess(ItemQueue itemQueue, NetworkRequest networkRequest) {
        try {
            IntuitLogging.getInstance().getCallback().onSuccess();
        } catch (ILException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ItemQueue itemQueue, NetworkRequest networkRequest, Throwable error) {
        try {
            IntuitLogging.getInstance().getCallback().onError(error);
        } catch (ILException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPrepareNetworkRequest(ItemQueue itemQueue, NetworkRequest networkRequest) {

        // Get early defined headers for request, if any
        Map<String, String> existingHeaderMap = new HashMap<String, String>();
        if (networkRequest.getHeaders() != null) {
            existingHeaderMap.putAll(networkRequest.getHeaders());
        }

        // Initialize headerMap and get dynamic headers from callback
        Map<String, String> headerMap = new HashMap<String, String>();
        try {
            // The callback gets a copy of the request's current headers and returns the headers to
            // add.
            headerMap = IntuitLogging.getInstance().getCallback().onPrepareNetworkRequest(existingHeaderMap);
            // A null answer leaves the request's headers as they were.
            if (headerMap == null) return;
        } catch (ILException e) {
            // If the callback can't be reached, headerMap stays empty and the request keeps its
            // existing headers.
            e.printStackTrace();
        }

        // Adding callback headers to the existing headers. Headers added from callbacks
        // get preference if duplicate keys are added.
        existingHeaderMap.putAll(headerMap);

        try {
            networkRequest.setHeaders(existingHeaderMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A metrics stats URL set on the shared instance wins; the provider config is the fallback
     * only when that is null.
     */
    private String getMetricsStatsUrl() throws ILException {
        String metricsServiceUrl = IntuitLogging.getInstance().getMetricsStatsUrl();
        if (metricsServiceUrl == null)
            return providerConfig.getMetricStatsUrl();
        else
            return metricsServiceUrl;

    }
    private int getMetricsTimerInterval() throws Exception {
        return IntuitLogging.getInstance().getMetricsMonitorReportingIntervalSecs();
    }
    public boolean isMetricsMonitorEnabled() throws Exception {
        return  IntuitLogging.getInstance().isMetricsMonitorEnabled();
    }

    /**
     * Builds a log message with the message and the error message shortened in proportion to their lengths,
     * so that together they keep to about 245000 characters.
     * A part is only shortened if its share is greater than 5000 characters.
     *
     * @param msg   Message To Be Logged
     * @param props Map of properties To Be Logged
     * @param mLevel Log level To be logged
     * @param error Error To be Logged
     * @return the log message built from the shortened input
     * @throws IOException
     */

    BaseLogMessage trimLogMessage(String msg,Map<String,Object> props,LogLevel mLevel,Throwable error) throws IOException {
        double messageSize=0, errorMessageSize=0;
        if(msg!=null)
            messageSize = msg.length();
        if(error!=null && error.getMessage()!=null)
            errorMessageSize = error.getMessage().length();
        // Each part gets a share of the budget in proportion to its length, and int casts round
        // down: a 300000-char message and a 100000-char error message give 183750 and 61250. If
        // both lengths are zero, 0/0 is NaN, which casts to 0, so nothing is shortened.
        int maxPayloadSize=(int) (messageSize/(messageSize+errorMessageSize)*245000), maxErrorPayloadSize=(int) (errorMessageSize/(messageSize+errorMessageSize)*245000);

        if(msg!=null) {
            if (maxPayloadSize > ILConstants.TRUNCATED_SIZE) {
                // Lengths are counted in characters, while the earlier size check counted UTF-8
                // bytes.
                msg = "Truncated: Message " + msg.substring(0, Math.min(maxPayloadSize, msg.length()));
            }

        }

        if(error!=null && error.getMessage()!=null) {
            if (maxErrorPayloadSize > ILConstants.TRUNCATED_SIZE) {
                String errorMessage = error.getMessage();
                // The replacement Throwable carries only the shortened text, not the original
                // error's type, cause or stack trace.
                error = new Throwable("Truncated: Throwable error message " + errorMessage.substring(0, Math.min(maxErrorPayloadSize, errorMessage.length())));
            }
        }

        // The result is not measured again, so a message that is still too large is queued as it
        // is.
        return buildLogMessage(msg,props,mLevel,error);
    }


    private BaseLogMessage buildLogMessage(String msg,Map<String,Object> props,LogLevel mLevel,Throwable error){
        BaseLogMessage logMessage;
        String oilVersion = this.configuration.getOilVersion();
        // v1 messages use ILLogMessage and also carry the app id in the body; every other oil
        // version gets ILV2LogMessage.
        if (oilVersion != null && oilVersion.equals("v1")) {
            logMessage = new ILLogMessage(msg, props, mLevel, error);
            logMessage.setAppId(configuration.getAppId());
        }
        else {
            logMessage = new ILV2LogMessage(msg, props, mLevel, error);
        }
        return logMessage;
    }
}
