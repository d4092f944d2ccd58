/*
 * Tracks one running perf event and its checkpoints, and writes them as a single JSON line.
 * Checkpoint names and times live in two parallel lists, capped by
 * BasicPerfMonModule.mMaxCheckPoints. logInfo reads the lists back in order and uses the module's
 * JSON tag constants.
 */
package com.intuit.intuitappshelllib.perfmon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A running perf event and its named checkpoints (at most BasicPerfMonModule.mMaxCheckPoints).
 */
public class TrackData {
    public final PerfEvent mPerfEvent;
    /**
     * Index i in this list and in mCheckPointTimes describes the same checkpoint, so both lists
     * must grow together.
     */
    private final List<String> mCheckPointNames = new ArrayList<>();
    private final List<Long> mCheckPointTimes = new ArrayList<>();

    public TrackData(long startTime, String widgetId, String eventName) {
        mPerfEvent = new PerfEvent();
        mPerfEvent.startTime = startTime;
        mPerfEvent.widgetId = widgetId;
        mPerfEvent.eventName = eventName;
    }

    public TrackData(PerfEvent perfEvent) {
        mPerfEvent = perfEvent;
    }

    public void addCheckPoint(String checkPointName) {
        // Checkpoints past the cap are dropped silently; with a cap of 3, for example, a fourth
        // call records nothing.
        if (mCheckPointNames.size() < BasicPerfMonModule.mMaxCheckPoints) {
            mCheckPointNames.add(checkPointName);
            mCheckPointTimes.add(System.currentTimeMillis());
        }
    }

    /**
     * Writes the event as one JSON line.
     */
    public void logInfo(String eventName, BufferedWriter writer) throws IOException {
        try {
            JSONObject json = new JSONObject();
            // The operation name comes from the argument, not from mPerfEvent.eventName, so the
            // caller chooses which label is written.
            json.put(BasicPerfMonModule.JSON_TAG_OPERATION, eventName);
            json.put(BasicPerfMonModule.JSON_TAG_START, mPerfEvent.startTime);
            JSONArray checkPoints = new JSONArray();
            for (int i = 0; i < mCheckPointNames.size(); i++) {
                JSONObject checkPoint = new JSONObject();
                checkPoint.put(BasicPerfMonModule.JSON_TAG_CHECKPOINT, mCheckPointNames.get(i));
                checkPoint.put(BasicPerfMonModule.JSON_TAG_TIME, mCheckPointTimes.get(i));
                checkPoints.put(checkPoint);
            }
            json.put(BasicPerfMonModule.JSON_TAG_CHECKPOINTS, checkPoints);
            json.put(BasicPerfMonModule.JSON_TAG_END, mPerfEvent.endTime);
            json.put(BasicPerfMonModule.JSON_TAG_DURATION, mPerfEvent.duration);
            writer.write(json.toString());
            writer.newLine();
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException, so callers handle a single failure type.
            throw new IOException(e);
        }
    }
}
