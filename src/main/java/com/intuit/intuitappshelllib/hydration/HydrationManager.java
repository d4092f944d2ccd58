/*
 * Drives hydration of a web session. hydrate queues the caller's callback, fetches auth headers
 * from the sandbox's authentication delegate, and passes them to an IHydrationService chosen by
 * the HydrationConfig strategy. The service reports back through onHydrationServiceFinished or
 * onHydrationServiceFailed. These answer every queued callback and mark the run finished; on
 * success they also store the time in shared preferences and, for polling services, start a
 * CountDownTimer that calls hydrate again after the poll interval. Foreground and background hooks
 * resume or cancel that timer, and clearHydration drops cookies, the stored time and the timer to
 * return to the not-started state.
 */
package com.intuit.intuitappshelllib.hydration;

import android.os.Build;
import android.os.CountDownTimer;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationService;
import com.intuit.intuitappshelllib.hydration.interfaces.IHydrationServiceCallbacks;
import com.intuit.intuitappshelllib.util.AppShellSharedPreferences;
import com.intuit.intuitappshelllib.util.ErrorHandler;
import com.intuit.intuitappshelllib.widget.HydrationStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HydrationManager is responsible to hydrate the web view with appropriate data.
 */
public class HydrationManager implements IHydrationServiceCallbacks {

    private final static String TAG = "HydrationManager";
    /**
     * The three state values are only compared with each other; their numbers carry no other
     * meaning.
     */
    private static final int HYDRATION_STATE_NOT_STARTED = 100;
    static final int HYDRATION_STATE_IN_PROGRESS = 200;
    private static final int HYDRATION_STATE_FINISHED = 300;

    private static final int RETRY_HYDRATION_COUNT = 1; //retry hydration once.
    private static final String KEY_HYDRATION_TIME = "KEY_HYDRATION_TIME"; //Shared pref key to store value for hydration time
    private final HydrationConfig mHydrationConfig;
    private int mErrorCount = 0;
    //Hydration states
    public int mCurrentHydrationState;
    private IHydrationService mHydrationService;
    private final ISandbox mSandbox;
    private boolean mHydrationError;
    private HydrationTimer mHydrationTimer;
    private final IWebConfig webConfig;

    /**
     * Callbacks waiting on the current run. Every access locks this list, and it is emptied when a
     * run succeeds or fails.
     */
    private final List<ICompletionCallback<String>> mIHydrationCallbackListeners = new ArrayList<>();

    public HydrationManager(HydrationConfig hydrationConfig, ISandbox sandbox, IWebConfig webConfig) {
        mSandbox = sandbox;
        mHydrationConfig = hydrationConfig;
        mCurrentHydrationState = HYDRATION_STATE_NOT_STARTED;
        // The strategy is read once here, so the kind of service never changes for this manager.
        mHydrationService = createHydrationService(hydrationConfig);
        this.webConfig = webConfig;
    }


    /**
     * A null callback starts or joins a run without being told the outcome, as the retry,
     * timer-less foreground and polling paths do.
     */
    public synchronized void hydrate(final ICompletionCallback<String> callback) {
        Logger.logDebug(TAG, "hydrate called :for" + mHydrationConfig.getHydrationStrategy());
        if(null != callback){
            synchronized (mIHydrationCallbackListeners){
                mIHydrationCallbackListeners.add(callback);
            }
        }
        // Any state but in-progress starts a new run, including finished, so calling again after a
        // result rehydrates; during a run the callback just waits for that run's result.
        if(mCurrentHydrationState != HYDRATION_STATE_IN_PROGRESS){
            mCurrentHydrationState = HYDRATION_STATE_IN_PROGRESS;
            doHydration();
        }
    }

    private void doHydration() {
        Logger.logDebug(TAG, "doHydration");
        mSandbox.getAuthenticationDelegate().getAuthHeaders(new ICompletionCallback() {
            @Override
            public void onSuccess(Object maybeAuthHeaders) {
                Logger.logDebug("Hydration", "doHydration: after auth success");
                // instanceof is false for null, so a null result takes the not-a-map branch; an
                // empty map fails the check just below.
                if(maybeAuthHeaders instanceof  Map){
                    Map authHeaders = (Map) maybeAuthHeaders;
                    if (authHeaders == null || authHeaders.isEmpty()) {
                        notifyAuthorizationFailure(new AppShellError("com.intuit.appshell.hydration",
                                AppShellErrorCodes.HydrationErrorCode.Unauthorized.getValue(),
                                "No auth headers provided from authorization delegate. Authheaders is empty."));
                        return;
                    }
                    // The raw map is cast unchecked to String-to-String; the service receives this
                    // manager as its callback target.
                    mHydrationService.hydrate((Map<String, String>) authHeaders, mHydrationConfig, HydrationManager.this, mSandbox, webConfig);
                }else{
                    notifyAuthorizationFailure(new AppShellError("com.intuit.appshell.hydration",
                            AppShellErrorCodes.HydrationErrorCode.Unauthorized.getValue(),
                            "The auth headers provided by the authorization delegate were not a map. Unable to get authorization."));
                }
            }

            @Override
            public void onFailure(AppShellError error) {
                notifyAuthorizationFailure(error);
            }
        });

    }

    /**
     * Wraps whatever the delegate reported as the cause of one Unauthorized hydration error, so
     * waiters always see that code at the top level.
     */
    private void notifyAuthorizationFailure(AppShellError causedBy) {
        Logger.logDebug(TAG, "Failure to get authorization tokens");
        AppShellError hydrationError = new AppShellError("com.intuit.appshell.hydration",
                AppShellErrorCodes.HydrationErrorCode.Unauthorized.getValue(),
                "Authorization Failure");
        hydrationError.mCausedBy = causedBy;
        notifyHydrationFailed(hydrationError);
    }

    private void notifyHydrationFailed(AppShellError hydrationError) {
        // Routes auth failures through the same path the service uses, so waiters are answered and
        // the timer is cancelled the same way.
        this.onHydrationServiceFailed(hydrationError);
    }

    @Override
    public void onHydrationServiceFinished(String url) {
        // A finish report when no run is in progress only logs, so a duplicate or late report
        // never fires callbacks twice.
        if(mCurrentHydrationState == HYDRATION_STATE_IN_PROGRESS) {
            mCurrentHydrationState = HYDRATION_STATE_FINISHED;
            if(!mHydrationError){
                Logger.logDebug(TAG, "Hydration success for " +mHydrationConfig.getHydrationStrategy());
                //write last hydration time into shared pref
                setHydrationTime();
                //Reset errors corresponding to error code
                resetErrorValues();
                mErrorCount = 0;
                synchronized (mIHydrationCallbackListeners){
                    for (int i =0;i < mIHydrationCallbackListeners.size(); i++) {
                        // Every waiter gets the same URL; the list is then cleared so the next run
                        // starts with no waiters.
                        mIHydrationCallbackListeners.get(i).onSuccess(url);
                    }
                    mIHydrationCallbackListeners.clear();
                }
                //schedule hydration check
                scheduleToReHydrate(mHydrationService.getHydrationPollTime());
            } else {
                // The state is already finished here, so hydrate(null) starts a fresh run, and
                // callbacks still queued are answered by that retry. With mErrorCount at 0 the
                // check is 0 <= 1 and passes.
                if (mErrorCount <= RETRY_HYDRATION_COUNT) {
                    Logger.logDebug(TAG, "onPageFinished: Hydration error. Retry hydrate.");
                    //reset hydrationError
                    resetErrorValues();
                    //retry hydration
                    hydrate(null);
                }
            }
        }
        Logger.logDebug(TAG, "Hydration State" + mCurrentHydrationState + (null == url ? "" : " URL : " + url));
    }

    @Override
    public void onHydrationServiceFailed(AppShellError hydrationError) {
        // A failure answers every waiter, ends the run and cancels the timer, so polling stops
        // until a later success or a foreground call schedules it again.
        synchronized (mIHydrationCallbackListeners){
            for (int i =0;i < mIHydrationCallbackListeners.size(); i++) {
                mIHydrationCallbackListeners.get(i).onFailure(hydrationError);
            }
            mIHydrationCallbackListeners.clear();
            mCurrentHydrationState = HYDRATION_STATE_FINISHED;
        }
        cancelHydrationTimer();
    }

    /**
     * Waiting callbacks stay queued; a finish report that arrives after this is ignored because
     * the state is no longer in progress.
     */
    public void clearHydration() {
        Logger.logDebug(TAG, "clearHydration");
        //Clear existing shared pref
        AppShellSharedPreferences.clearKey(KEY_HYDRATION_TIME, ConfigManager.getInstance().getAppContext());
        //clear the session to reset the state of hydration
        clearSession();
        //clear any planned timers
        cancelHydrationTimer();
        //reset current hydration state
        mCurrentHydrationState = HYDRATION_STATE_NOT_STARTED;
        //Reset errors corresponding to error code
        resetErrorValues();
        //clear the error count
        mErrorCount = 0;
    }

    /**
     * Only polling services get a timer. The old one is cancelled first, so at most one is
     * pending.
     */
    private void scheduleToReHydrate(long duration) {

        if (!mHydrationService.shouldPollHydration()) {
            return;
        }

        //clear any scheduled hydration checks if any.
        cancelHydrationTimer();
        Logger.logDebug(TAG, "schedulingToRehydrate Duration :" + duration);
        // The tick interval equals the total, so the timer waits out the whole duration once and
        // then calls onFinish.
        mHydrationTimer = new HydrationTimer(duration, duration);
        mHydrationTimer.start();
    }

    /**
     * With no timer pending this only logs, so callers can call it unconditionally.
     */
    private void cancelHydrationTimer() {
        Logger.logDebug(TAG, "cancelHydrationTimer");
        if (mHydrationTimer != null) {
            mHydrationTimer.cancel();
            mHydrationTimer = null;
        }
    }

    private void setHydrationTime() {
        Logger.logDebug(TAG, "setHydrationTime");
        // Wall-clock time of the last success; onAppCameToForeground subtracts it from the current
        // time.
        AppShellSharedPreferences.putLong(KEY_HYDRATION_TIME, System.currentTimeMillis(), ConfigManager.getInstance().getAppContext());
    }

    private void resetErrorValues() {
        mHydrationError = false;
    }

    public void onAppCameToForeground() {
        Logger.logDebug(TAG, "onAppCameToForeground");

        if (!mHydrationService.shouldPollHydration()){
            //No-op if hydration polling is not required.
            return;
        }

        // False until hydrate has been called at least once, and again after clearHydration, so
        // the foreground hook never starts the first hydration.
        if (shouldHydrate()) {

            //get Time difference between current time and last hydration
            long timeDiff = System.currentTimeMillis() - AppShellSharedPreferences.getLong(KEY_HYDRATION_TIME,
                            ConfigManager.getInstance().getAppContext());

            // Example: with a poll time of 900000 ms and the last success 600000 ms ago, a timer
            // for the remaining 300000 ms is set; 1000000 ms after it, hydration starts now. A
            // clock set backwards gives a negative timeDiff and a wait longer than the poll time.
            if (timeDiff >= mHydrationService.getHydrationPollTime()) {
                //fire new hydration
                Logger.logDebug(TAG, "onAppCameToForeground: doing hydration on coming to foreground");
                this.hydrate(null);
            } else {
                //schdule re hydration with remaining time
                Logger.logDebug(TAG, "onAppCameToForeground: scheduling to hydration on coming to foreground : " + (mHydrationService.getHydrationPollTime() - timeDiff));
                scheduleToReHydrate(mHydrationService.getHydrationPollTime() - timeDiff);
            }
        } else {
            Logger.logDebug(TAG, "onAppCameToForeground: Skipping hydration on foreground.");
        }
    }

    public void onAppWentToBackground() {
        Logger.logDebug(TAG, "onAppWentToBackground");
        // Cancelling here is enough, because the foreground hook rebuilds the timer from the
        // stored success time.
        cancelHydrationTimer();
    }

    private boolean shouldHydrate() {
        //returns true only if hydration has already been fired or in progress.
        return mCurrentHydrationState != HYDRATION_STATE_NOT_STARTED;
    }

    private void clearSession() {
        Logger.logDebug(TAG, "clearSession");
        // removeAllCookies and removeSessionCookies with a null callback clear cookies
        // asynchronously, and nothing here waits for that to finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().removeSessionCookies(null);
        } else {
            //Since SDK is lower than 22, application should be responsible for creating and synching CookieSyncManager
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(ConfigManager.getInstance().getAppContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            // sync() after stopSync flushes the cleared cookie store on the older path.
            cookieSyncMngr.sync();
        }
    }

    private IHydrationService createHydrationService(HydrationConfig config) {
        Logger.logDebug(TAG, ": createHydrationService");
        // Any strategy other than qbo or ius, including null or no config at all, gets the no-op
        // service.
        if (config != null && config.getHydrationStrategy() == HydrationStrategy.qbo) {
            return new QBOHydrationService();
        } else if(config != null && config.getHydrationStrategy() == HydrationStrategy.ius) {
            return new IUSHydrationService();
        }else {
            return new NoneHydrationService();
        }
    }

    public HydrationConfig getHydrationConfig(){
        return mHydrationConfig;
    }


    //CountdownTimer class which triggers re-hydration
    private class HydrationTimer extends CountDownTimer {


        /**
         * Only called from scheduleToReHydrate, with both arguments set to the same duration.
         */
        private HydrationTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Empty because only the end of the countdown matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Rehydrates with a callback that ignores success and reports failures through
            // ErrorHandler. A success schedules the next timer, so polling keeps repeating until a
            // failure, going to the background, or clearHydration.
            hydrate(new ICompletionCallback<String>() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFailure(AppShellError error) {
                    ErrorHandler.notify(error,ConfigManager.getInstance().getAppContext());

                }
            });
        }
    }
}
