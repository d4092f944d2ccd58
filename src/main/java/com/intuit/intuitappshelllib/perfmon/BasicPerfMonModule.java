/*
 * Times named operations and reports each finished timing as a performance metric to the sandbox's
 * performance delegate. It also keeps every finished event in a shared list. A single instance
 * comes from createInstance. start stores a start time under the event name, in a weak per-widget
 * map when a widget is given and in a widget-less map otherwise. end finds that entry again,
 * computes the duration, records and reports the event, and removes the entry.
 * addWebPerformanceData instead parses a JSON tree of already-measured web timings and records and
 * reports every node. When disabled, start, checkPoint, end and addWebPerformanceData do nothing.
 */
package com.intuit.intuitappshelllib.perfmon;

import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.performance.PerformanceEvent;
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.intuitappshelllib.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasicPerfMonModule implements IPerfMonModule {
    private static final String TAG = "BasicPerfMonModule";

    public static final String JSON_TAG_OPERATION = "operation";
    public static final String JSON_TAG_START = "start";
    public static final String JSON_TAG_CHECKPOINTS = "checkpoints";
    public static final String JSON_TAG_CHECKPOINT = "checkpoint";
    public static final String JSON_TAG_TIME = "time";
    public static final String JSON_TAG_END = "end";
    public static final String JSON_TAG_DURATION = "duration";

    /**
     * Holds the single instance; destroyInstance clears it so the next createInstance builds a new
     * one.
     */
    private static BasicPerfMonModule sInstance = null;
    private final boolean mEnabled;
    /**
     * Assigned only when createInstance actually builds an instance, so later calls leave it
     * unchanged.
     */
    static int mMaxCheckPoints = 10;

    /**
     * Holds one entry per event name for events started without a widget, so starting the same
     * name again replaces the earlier start time.
     */
    private final Map<String, TrackData> mTrackingData = new HashMap<String, TrackData>(16, 0.75f);
    /**
     * Weak keys: once a widget is no longer strongly reachable elsewhere, its map and any
     * unfinished timings in it are dropped.
     */
    private final WeakHashMap<IWidget, Map<String, TrackData>> mWidgetsTrackingData = new WeakHashMap<IWidget, Map<String, TrackData>>();
    /**
     * Static, and recreated empty by every constructor, so a new instance discards events recorded
     * by the previous one.
     */
    private static List<PerfEvent> mPerfEventsList;

    private String mFileName;
    private File mRootDir;
    private ISandbox mSandbox;

    /**
     * The directory, file name and sandbox are only set up when enabled, so a disabled instance
     * keeps them null. A failed mkdirs is only logged.
     */
    private BasicPerfMonModule(final File rootDir, final String fileName, final boolean enabled, final ISandbox sandbox) {
        mEnabled = enabled;
        mPerfEventsList = new ArrayList<>();
        if (mEnabled) {
            if (!rootDir.exists()) {
                final boolean success = rootDir.mkdirs();
                if (!success) {
                    Logger.logDebug(TAG, "Unable to create perfMonLogfile dir ");
                }
            }
            mFileName = fileName;
            mRootDir = rootDir;
            mSandbox = sandbox;
        }
    }

    /**
     * Only the first call after class load or after destroyInstance uses its arguments. Later
     * calls return the existing instance and ignore all five parameters, including maxCheckPoints
     * and enabled.
     */
    public static BasicPerfMonModule createInstance(final File rootDir, final String filename, int maxCheckPoints, final boolean enabled, final ISandbox sandbox) {
        if (sInstance == null) {
            sInstance = new BasicPerfMonModule(rootDir, filename, enabled, sandbox);
            mMaxCheckPoints = maxCheckPoints;
        }
        return sInstance;
    }

    /**
     * Only clears the static reference; callers already holding this object can keep using it.
     */
    public void destroyInstance() {
        sInstance = null;
    }

    @Override
    public void start(final PerfEventName eventName, IWidget widget) {
        // Wall-clock milliseconds, the same clock end uses for the end time, so the two can be
        // subtracted.
        long startTime = System.currentTimeMillis();
        start(eventName, widget, startTime);
    }

    @Override
    public void start(final PerfEventName eventName, IWidget widget, long startTime) {
        if (mEnabled) {
            synchronized (sharedLock) {
                // Events with a widget go into that widget's own map, so the same event name can
                // be timed separately for different widgets.
                String widgetId = widget != null ? widget.getWidgetId() : null;
                TrackData trackData = new TrackData(startTime, widgetId, eventName.toString());
                if (widget != null) {
                    // Creates the widget's map on its first event.
                    if (mWidgetsTrackingData.get(widget) == null) {
                        mWidgetsTrackingData.put(widget, new HashMap<String, TrackData>());
                    }
                    mWidgetsTrackingData.get(widget).put(eventName.toString(), trackData);
                } else {
                    mTrackingData.put(eventName.toString(), trackData);
                }
            }
        }
    }

    @Override
    public void checkPoint(final PerfEventName eventName, final String checkPointName) {
        if (mEnabled) {
            // Only events started without a widget are visible here; if the name was never started
            // the lookup is null and the checkpoint is skipped.
            synchronized (mTrackingData) {
                TrackData trackData = mTrackingData.get(eventName.toString());
                if (trackData != null) {
                    trackData.addCheckPoint(checkPointName);
                }
            }
        }
    }

    @Override
    public void end(final PerfEventName eventName, IWidget widget) {
        if (mEnabled) {
            synchronized (sharedLock) {
                // A null widget has no per-widget map, so the lookup falls back to mTrackingData.
                // A widget that does have a map is searched only in that map.
                Map<String, TrackData> trackerMap = mWidgetsTrackingData.get(widget);
                TrackData data = null;
                if (trackerMap != null) {
                    data = trackerMap.get(eventName.toString());
                } else {
                    data = mTrackingData.get(eventName.toString());
                }
                if (data != null) {
                    data.mPerfEvent.endTime = System.currentTimeMillis();
                    // Integer division turns milliseconds into whole seconds, rounding down. For
                    // example, start 1000 and end 3500 give 2500 ms and a duration of 2. Anything
                    // under a second gives 0.
                    data.mPerfEvent.duration = (data.mPerfEvent.endTime - data.mPerfEvent.startTime) / 1000;
                    Logger.logDebug(TAG, data.mPerfEvent.eventName + ":" + data.mPerfEvent.duration);
                    // The event is recorded and reported, then its entry is removed, so a second
                    // end for the same name only logs the missing start.
                    mPerfEventsList.add(data.mPerfEvent);
                    sendMetrics(data.mPerfEvent);
                    removeTrackData(eventName, widget);
                } else {
                    Logger.logDebug(TAG, "start not called before end tag:" + eventName.toString());
                }
            }
        }
    }

    /**
     * Repeats end's choice of map so the entry is removed from the same map it was found in. It is
     * called while end holds sharedLock.
     */
    private void removeTrackData(final PerfEventName eventName, IWidget widget) {
        Map<String, TrackData> trackerMap = mWidgetsTrackingData.get(widget);
        if (trackerMap != null) {
            trackerMap.remove(eventName.toString());
        } else {
            mTrackingData.remove(eventName.toString());
        }
    }
    /**
     * mSandbox is set only when enabled, and every caller runs behind an mEnabled check. The
     * widgetId tag is added only when the event has one.
     */
    private void sendMetrics(PerfEvent event) {
        PerformanceMetric performanceMetric = new PerformanceMetric(event.eventName, new Date(event.startTime), new Date(event.endTime));
        Map<String, String> tracker = new HashMap<>();
        if (event.widgetId != null) {
            tracker.put("widgetId", event.widgetId);
        }
        PerformanceEvent<PerformanceMetric> performanceEvent = new PerformanceEvent<>(performanceMetric, tracker);
        mSandbox.getPerformanceDelegate().sendMetrics(performanceEvent);
    }

    /**
     * Returns the live list, so later end or addWebPerformanceData calls and clearPerfEventsList
     * change what the caller holds.
     */
    public List<PerfEvent> getPerfEventsList() {
        return mPerfEventsList;
    }

    public void clearPerfEventsList() {
        if (mPerfEventsList != null) {
            mPerfEventsList.clear();
        }
    }

    /**
     * Walks the tree depth-first. Each node is recorded and reported before its "operations"
     * children, and all nodes carry the same widget id. Missing keys read as 0 or "". Duration
     * comes from the JSON rather than endTime minus startTime, and is cut to whole seconds like
     * end: 1500 becomes 1.
     */
    private void parsePerfObject(JSONObject perfParentObject, String widgetId){
        PerfEvent perfEvent = new PerfEvent();
        long duration = perfParentObject.optLong("duration");
        perfEvent.duration = duration/1000;
        perfEvent.startTime = perfParentObject.optLong("startTime");
        perfEvent.endTime = perfParentObject.optLong("endTime");
        perfEvent.eventName = perfParentObject.optString("name");
        perfEvent.widgetId = widgetId;
        addPerfEvent(perfEvent, perfEvent.eventName);
        JSONArray parentArray = perfParentObject.optJSONArray("operations");
        if(parentArray!=null) {
            for (int i = 0; i < parentArray.length(); i++) {
                JSONObject secondlevel = parentArray.optJSONObject(i);
                if(secondlevel!=null){
                    parsePerfObject(secondlevel, widgetId);
                }
            }
        }

    }

    @Override
    public void addWebPerformanceData(String webPerfData, IWidget widget) {
        if(mEnabled) {
            try {
                // A null or empty string returns before any parsing.
                if (TextUtils.isEmpty(webPerfData)) {
                    return;
                }
                JSONObject rootObj = new JSONObject(webPerfData);
                // Expects a shape like {"perfInfo":{"metrics":{...}}}. A missing perfInfo is
                // skipped silently. Any exception thrown while parsing or reporting is logged and
                // stops the walk, but nodes already reported stay in the list.
                JSONObject perfInfoObject = rootObj.optJSONObject("perfInfo");
                if (perfInfoObject != null) {
                    JSONObject parentMetricsObj = perfInfoObject.optJSONObject("metrics");
                    parsePerfObject(parentMetricsObj, widget.getWidgetId());
                    }
                }
            catch (Exception e) {
                Logger.logError(TAG, e.toString());
            }
        }
    }
    /**
     * Records and reports the event the same way end does, but with no start entry to look up or
     * remove.
     */
    private void addPerfEvent(PerfEvent perfEvent, final String eventName){
        if(perfEvent != null) {
            TrackData data = new TrackData(perfEvent);
            mPerfEventsList.add(data.mPerfEvent);
            sendMetrics(data.mPerfEvent);
        }
    }



    /**
     * The file is opened in append mode so earlier entries stay. The writer is closed in finally
     * whether or not writing succeeded.
     */
    private void dumpDataToLog(final TrackData data, final String eventName) {
        BufferedWriter writer = null;
        try {
            File file = getFile();
            writer = new BufferedWriter(new FileWriter(file, true));
            data.logInfo(eventName, writer);
        } catch (IOException e) {
            Logger.logDebug(TAG, "Error opening file");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.logDebug(TAG, "Failed to close log ");
                }
            }
        }
    }

    private File getFile() {
        return new File(mRootDir, mFileName);
    }

    /**
     * Guards both tracking maps during start and end. It is initialised when the object is
     * constructed, before any method can use it.
     */
    private final Object sharedLock = new Object();


}
