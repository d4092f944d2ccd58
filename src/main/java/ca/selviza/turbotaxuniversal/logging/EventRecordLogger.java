/*
 * Records startup events with a timestamp and a relative event. Records are first buffered in a
 * list; once flushed, each new record is written straight to Logger. In buffered mode each add
 * also leaves a VERY_IMPORTANT breadcrumb through AppMonitorAndCrashLogger, and calls
 * dumpAllEventRecords when the buffer holds 25 records or the event asks for immediate logging.
 * The flush turns buffering off for good, so later records go through dumpEventRecord at once and
 * are kept in mLastEventRecorded, which EventRecord uses as the default relative event. Log level
 * and text come from each StartUpEventType.
 */
package ca.selviza.turbotaxuniversal.logging;

import ca.selviza.turbotaxuniversal.appshell.utils.TTUGeneralUtil;
import ca.selviza.turbotaxuniversal.startup.StartupEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecordLogger {
  private static final String EVENT_LOGGER_DIVIDER = ", ";
  /**
   * True until the first dumpAllEventRecords; it is never set back, so buffering happens only
   * once.
   */
  private boolean useBuffer;
  /**
   * Set only in unbuffered mode; EventRecord copies its event as relativeTo when no relative event
   * is given.
   */
  private EventRecord mLastEventRecorded;
  private List<EventRecord> mEventRecordList;
  /**
   * Latest time per event, written whenever getJsonObjectFromEventRecord runs and reset on each
   * flush.
   */
  private HashMap<StartupEvents.StartUpEventType, Long> mEventTimeMap;
  private String TAG;

  public EventRecordLogger() {
    this.TAG = "EventRecordLogger";
    // A synchronized list, whose lock dumpAllEventRecords also takes while swapping lists.
    this.mEventRecordList = Collections.synchronizedList(new ArrayList<>());
    this.mEventTimeMap = new HashMap<>();
    this.useBuffer = true;
  }

  public EventRecordLogger.EventRecord createEventRecord(StartupEvents.StartUpEventType eventToSet, long timeToSet, StartupEvents.StartUpEventType relativeEventToSet) {
    return new EventRecord(eventToSet, timeToSet, relativeEventToSet);
  }

  public EventRecordLogger.EventRecord createEventRecord(StartupEvents.StartUpEventType eventToSet, long timeToSet, StartupEvents.StartUpEventType relativeEventToSet, String moreDataToSet) {
    return new EventRecord(eventToSet, timeToSet, relativeEventToSet, moreDataToSet);
  }

  public StartupEvents.StartUpEventType getEvent(EventRecordLogger.EventRecord rec) {
    return rec.event;
  }

  public StartupEvents.StartUpEventType.Type getLogType(EventRecordLogger.EventRecord rec) {
    return rec.event.getLogType();
  }

  public StartupEvents.StartUpEventType.UseFullness getUseFullness(EventRecordLogger.EventRecord rec) {
    return rec.event.getUseFullness();
  }

  public StartupEvents.StartUpEventType getRelativeEvent(EventRecordLogger.EventRecord rec) {
    return rec.relativeTo;
  }

  public long getStartTime(EventRecordLogger.EventRecord rec) {
    return rec.time;
  }

  public String getMoreData(EventRecordLogger.EventRecord rec) {
    return rec.moreData;
  }

  /**
   * In buffered mode, returns the newest list entry, or null when the list is empty; after the
   * flush, returns the last record logged directly.
   */
  public EventRecord getLastEventRecorded() {
    if (useBuffer) {
      return mEventRecordList == null || mEventRecordList.size() == 0 ? null : mEventRecordList.get(mEventRecordList.size()-1);
    } else {
      return mLastEventRecorded;
    }
  }

  private void addBreadcrumbAndLogIfUrgent(EventRecord eventRecord) {
    AppMonitorAndCrashLogger.INSTANCE.leaveBreadcrumb(AppMonitorAndCrashLogger.BreadcrumbLevel.VERY_IMPORTANT, getJsonObjectFromEventRecord(eventRecord).toString());
    // Threshold 25: the add that brings the buffer to 25 records flushes them all, as does any
    // event flagged for immediate logging.
    if (checkIfRecordsToBeDumped(25) || checkIfShouldLogImmediately(eventRecord.event)) {
      dumpAllEventRecords();
    }
  }

  /**
   * INFO and unlisted levels log nothing; WARN and ERROR send the event JSON to Logger with a
   * suffixed tag.
   */
  private void logErrorOrWarningToSplunk(EventRecord eventRecord) {
    switch(eventRecord.event.getLogLevel()) {
      case INFO:
      default:
        break;
      case WARN:
        Logger.w(Logger.Type.ALL, this.TAG + " WarningLog", this.getJsonObjectFromEventRecord(eventRecord).toString());
        break;
      case ERROR:
        Logger.e(Logger.Type.ALL, this.TAG + " errorLog", this.getJsonObjectFromEventRecord(eventRecord).toString());
    }
  }


  public void addEventRecord(StartupEvents.StartUpEventType eventToSet, StartupEvents.StartUpEventType relativeEventToSet) {
    // Stamps the record with the current wall-clock time in milliseconds.
    this.addEventRecord(eventToSet, System.currentTimeMillis(), relativeEventToSet);
  }

  public void addEventRecord(StartupEvents.StartUpEventType eventToSet, StartupEvents.StartUpEventType relativeEventToSet, String moreDataToSet) {
    this.addEventRecord(eventToSet, System.currentTimeMillis(), relativeEventToSet, moreDataToSet);
  }

  public void addEventRecord(StartupEvents.StartUpEventType eventToSet, long timeToSet, StartupEvents.StartUpEventType relativeEventToSet) {
    EventRecord eventRecord = this.createEventRecord(eventToSet, timeToSet, relativeEventToSet);
    // Buffered records wait for a flush; once buffering is off, each record is logged at once and
    // becomes mLastEventRecorded.
    if (useBuffer && mEventRecordList != null) {
      mEventRecordList.add(eventRecord);
      addBreadcrumbAndLogIfUrgent(eventRecord);
    } else {
      mLastEventRecorded = eventRecord;
      dumpEventRecord(eventRecord);
    }
  }

  public void addEventRecord(StartupEvents.StartUpEventType eventToSet, long timeToSet, StartupEvents.StartUpEventType relativeEventToSet, String moreDataToSet) {
    EventRecord eventRecord = this.createEventRecord(eventToSet, timeToSet, relativeEventToSet, moreDataToSet);
    if (useBuffer && mEventRecordList != null) {
      mEventRecordList.add(eventRecord);
      addBreadcrumbAndLogIfUrgent(eventRecord);
    } else {
      mLastEventRecorded = eventRecord;
      dumpEventRecord(eventRecord);
    }
  }

  public boolean checkIfRecordsToBeDumped(int appropriateBufferSize) {
    return mEventRecordList.size() >= appropriateBufferSize;
  }

  public boolean checkIfShouldLogImmediately(StartupEvents.StartUpEventType event) {
    if (event.ismLogImmediately()) {
      Logger.d(Logger.Type.CONSOLE, "logging ", "immediately");
      return true;
    }
    return false;
  }


  /**
   * Buffering is turned off before the swap, so adds that follow go straight to dumpEventRecord.
   * The old list is swapped out under its own lock, along with clearing the time map, and its
   * records are then written outside the lock.
   */
  public void dumpAllEventRecords() {
    useBuffer = false;
    List<EventRecord> tempEventsList;
    synchronized (mEventRecordList) {
      tempEventsList = mEventRecordList;
      mEventRecordList = new ArrayList<>();
      mEventTimeMap = new HashMap<>();
    }

    if (tempEventsList != null) {
      for (int i = 0; i < tempEventsList.size(); i++) {
        dumpEventRecord(tempEventsList.get(i));
      }
    }
  }

  private void dumpEventRecord(EventRecord record) {
    String log = "";
    // Builds, for example, "monitor, event=X, type=T, useFullness=U, eventStartTime=1000,
    // relativeTo=Y", adding ", moreData=true ^ text" only when moreData is non-null.
    log = log.concat(String.format("monitor, event=%s", this.getEvent(record)));
    log = log.concat(String.format("%stype=%s", EVENT_LOGGER_DIVIDER, this.getLogType(record)));
    log = log.concat(String.format("%suseFullness=%s", EVENT_LOGGER_DIVIDER, this.getUseFullness(record)));
    log = log.concat(String.format("%seventStartTime=%s", EVENT_LOGGER_DIVIDER, this.getStartTime(record)));
    log = log.concat(String.format("%srelativeTo=%s", EVENT_LOGGER_DIVIDER, this.getRelativeEvent(record)));
    String moreData = this.getMoreData(record);
    if (moreData != null) {
      log = log.concat(String.format("%smoreData=true ^ %s", EVENT_LOGGER_DIVIDER, moreData));
    }

    // OTHER and INFO log at info level, and WARN and ERROR at their own levels; any other level
    // logs nothing here but still gets the breadcrumb below.
    switch(record.event.getLogLevel()) {
      default:
        break;
      case OTHER:
      case INFO:
        Logger.i(Logger.Type.ALL, this.TAG, log);
        break;
      case WARN:
        Logger.w(Logger.Type.ALL, this.TAG, log);
        break;
      case ERROR:
        Logger.e(Logger.Type.ALL, this.TAG, log);
    }
    // A buffered record therefore leaves two breadcrumbs: the JSON when it is added and this text
    // when it is flushed.
    AppMonitorAndCrashLogger.INSTANCE.leaveBreadcrumb(AppMonitorAndCrashLogger.BreadcrumbLevel.VERY_IMPORTANT, log);
  }

  private JSONObject getJsonObjectFromEventRecord(EventRecord eventRecord) {
    JSONObject eventJson = this.buildJsonFromEventRecord(eventRecord);
    // Side effect: every JSON build through this method updates the event's latest time.
    this.mEventTimeMap.put(eventRecord.event, eventRecord.time);
    return eventJson;
  }

  public JSONObject buildJsonFromEventRecord(EventRecord eventRecord) {
    JSONObject messageBundle = null;
    try {
      messageBundle = new JSONObject();
      // org.json put with a null value adds no key, so a null relativeTo or moreData is left out
      // of the object.
      messageBundle.put("event", getEvent(eventRecord)).put("eventStartTime", getStartTime(eventRecord)).put("relativeTo", getRelativeEvent(eventRecord)).put("moreData", getMoreData(eventRecord));
    } catch (JSONException e) {
      // On failure the object is still returned, holding the keys put before the error.
      if (!TTUGeneralUtil.isProdRelease()) {
        e.printStackTrace();
      }
    }

    return messageBundle;
  }

  /**
   * An inner class, not static, so its constructor can read the outer mLastEventRecorded.
   */
  public class EventRecord {
    StartupEvents.StartUpEventType event;
    long time;
    StartupEvents.StartUpEventType relativeTo;
    String moreData;

    public EventRecord(StartupEvents.StartUpEventType eventToSet, long timeToSet, StartupEvents.StartUpEventType relativeEventToSet, String moreDataToSet) {
      this.event = eventToSet;
      this.time = timeToSet;
      // relativeTo priority: the given event, else the event of mLastEventRecorded, else null. In
      // buffered mode that field is still null, so only a given event is kept.
      if (relativeEventToSet != null) {
        this.relativeTo = relativeEventToSet;
      } else if (mLastEventRecorded != null) {
        this.relativeTo = mLastEventRecorded.getEvent();
      } else {
        this.relativeTo = null;
      }

      this.moreData = moreDataToSet;
    }

    public EventRecord(StartupEvents.StartUpEventType eventToSet, long timeToSet, StartupEvents.StartUpEventType relativeEventToSet) {
      this(eventToSet, timeToSet, relativeEventToSet, null);
    }

    public StartupEvents.StartUpEventType getEvent() {
      return event;
    }
  }
}
