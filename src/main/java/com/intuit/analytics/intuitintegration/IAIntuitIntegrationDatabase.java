/*
 * Keeps analytics events and session properties in a local SQLite database until they are sent.
 * trackEvent first trims the oldest event when the count reaches the configured maximum. It then
 * finds or inserts the event's topic row and stores the event as a JSON string linked to that row.
 * getAllEvents reads every event in timestamp order and groups the JSON and row ids by topic name,
 * and deleteEventsById later removes those ids. Session properties live in a separate table with a
 * unique key; they are upserted and read back as a map. Methods that add or delete rows are
 * synchronized on the instance, while getEventCount and getAllEvents are not.
 */
package com.intuit.analytics.intuitintegration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.intuit.analytics.ConfigurationV2;
import com.intuit.analytics.IAConfiguration;
import com.intuit.analytics.IAConfigurationV2;
import com.intuit.analytics.IAException;
import com.intuit.analytics.IALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAIntuitIntegrationDatabase extends SQLiteOpenHelper {

    /**
     * Cap on stored events, read from the dispatch configuration's max events.
     * deleteOldestEventIfNeeded compares against it before each event insert.
     */
    private int MAXIMUM_RECORD_COUNT;

    private static final String TOPIC_TABLE = "topic";
    private static final String EVENT_TABLE = "event";
    private static final String EVENT_TABLE_COLUMN_DATA = "data";
    private static final String EVENT_TABLE_COLUMN_TOPIC_ID = "topic_id";
    private static final String EVENT_TABLE_COLUMN_TIMESTAMP = "timestamp";

    private static final String SESSION_PROPERTIES_TABLE = "session_properties";
    private static final String SESSION_PROPERTIES_TABLE_COLUMN_KEY = "key";
    private static final String SESSION_PROPERTIES_TABLE_COLUMN_VALUE = "value";
    private static final String SESSION_PROPERTIES_TABLE_COLUMN_TIMESTAMP = "timestamp";

    /**
     * Each topic name is meant to have one row whose id events point at. name has no UNIQUE
     * constraint, so uniqueness depends on trackEvent looking the name up before inserting.
     */
    private static final String CREATE_TOPIC_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TOPIC_TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)";
    /**
     * data holds the serialized Event JSON, topic_id the topic row id, and timestamp the insert
     * time in epoch milliseconds. The timestamp column is declared DATE but is written as a long.
     */
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + EVENT_TABLE
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + EVENT_TABLE_COLUMN_DATA + " TEXT, "
            + EVENT_TABLE_COLUMN_TOPIC_ID + " INTEGER, "
            + EVENT_TABLE_COLUMN_TIMESTAMP + " DATE, "
            + "FOREIGN KEY (" + EVENT_TABLE_COLUMN_TOPIC_ID + ") REFERENCES " + TOPIC_TABLE + "(id))";

    /**
     * The UNIQUE key is what lets replace in trackSessionProperty overwrite an existing key
     * instead of adding a second row.
     */
    private static final String CREATE_SESSION_PROPERTIES_TABLE = "CREATE TABLE IF NOT EXISTS "
            + SESSION_PROPERTIES_TABLE
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SESSION_PROPERTIES_TABLE_COLUMN_KEY
            + " TEXT UNIQUE, "
            + SESSION_PROPERTIES_TABLE_COLUMN_VALUE
            + " TEXT, "
            + SESSION_PROPERTIES_TABLE_COLUMN_TIMESTAMP + " DATE)";

    private static final String SELECT_ALL_SESSION_PROPERTIES = "SELECT "
            + SESSION_PROPERTIES_TABLE_COLUMN_KEY
            + ", " + SESSION_PROPERTIES_TABLE_COLUMN_VALUE
            + " FROM " + SESSION_PROPERTIES_TABLE;

    private static final String SELECT_TOPIC = "SELECT id, name from " + TOPIC_TABLE + " where name = ?";

    /**
     * Inner join that returns topic name, event JSON and event id, oldest timestamp first. An
     * event whose topic_id matches no topic row is left out here and therefore also from
     * getEventCount.
     */
    private static final String SELECT_ALL_EVENTS = "SELECT a.name, b."
            + EVENT_TABLE_COLUMN_DATA
            + ", b.id FROM " + TOPIC_TABLE + " a, "
            + EVENT_TABLE
            + " b where a.id = b."
            + EVENT_TABLE_COLUMN_TOPIC_ID
            + " ORDER BY b.timestamp ASC";

    private static final String DELETE_OLDEST_EVENT = "DELETE FROM "
            + EVENT_TABLE + " WHERE id IN (SELECT id FROM "
            + EVENT_TABLE + " ORDER BY id ASC LIMIT 1)";

    /**
     * Converts the older configuration to V2 before reading max events; the conversion can throw
     * IAException. The null CursorFactory gives default cursors.
     */
    public IAIntuitIntegrationDatabase(Context context, String name, int version, IAConfiguration config) throws IAException {
        super(context, name, null, version);

        IAConfigurationV2 configurationV2;

        configurationV2 = ConfigurationV2.getInstance().convertToV2(config);

        MAXIMUM_RECORD_COUNT = configurationV2.getDispatchConfiguration().getMaxEvents();
    }

    public IAIntuitIntegrationDatabase(Context context, String name, int version, IAConfigurationV2 configurationV2) throws IAException {
        super(context, name, null, version);

        MAXIMUM_RECORD_COUNT = configurationV2.getDispatchConfiguration().getMaxEvents();


    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabaseTables(db);
    }

    /**
     * Only reruns the IF NOT EXISTS creates, so existing tables and rows are kept as they are and
     * no column changes are applied.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // TODO - Handle database migrations
        createDatabaseTables(db);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on a database that already has the
     * tables changes nothing.
     */
    private void createDatabaseTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TOPIC_TABLE);
        sqLiteDatabase.execSQL(CREATE_EVENT_TABLE);
        sqLiteDatabase.execSQL(CREATE_SESSION_PROPERTIES_TABLE);
    }

    /**
     * The trim runs before BEGIN, so it commits on its own even if the insert below rolls back.
     * Example: with a maximum of 100 and 100 stored events, the lowest id is removed first, and
     * the insert brings the count back to 100.
     */
    synchronized public void trackEvent(String eventName, String uniqueId, Map<String, Object> eventProperties, String topic) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            deleteOldestEventIfNeeded();
            sqLiteDatabase = getWritableDatabase();
            // Raw BEGIN/COMMIT make the topic insert and the event insert commit together, or be
            // undone together by the ROLLBACK in the catch.
            sqLiteDatabase.execSQL("BEGIN TRANSACTION");

            long topicId;
            long timestamp;
            ContentValues values = new ContentValues();
            cursor = sqLiteDatabase.rawQuery(SELECT_TOPIC, new String[] { topic });
            // On a miss the topic is inserted and insert's new row id becomes topicId. On a hit
            // the id of the first matching row is used.
            if (cursor.getCount() == 0) {
                values.put("name", topic);
                topicId = sqLiteDatabase.insert(TOPIC_TABLE, null, values);
            } else {
                cursor.moveToFirst();
                topicId = cursor.getLong(0);
                cursor.close();
            }
            // One timestamp value feeds both the JSON and the column, so the ordering in
            // getAllEvents and the dispatcher's event_sequence_number agree.
            timestamp = System.currentTimeMillis();

            IAIntuitIntegrationDatabase.Event event = new IAIntuitIntegrationDatabase.Event(eventName, uniqueId, eventProperties, timestamp);
            String eventJSON = event.toString();
            IALogger.logDebug("Event JSON: " + eventJSON);

            values = new ContentValues();
            values.put(EVENT_TABLE_COLUMN_DATA, eventJSON);
            values.put(EVENT_TABLE_COLUMN_TOPIC_ID, topicId);
            values.put(EVENT_TABLE_COLUMN_TIMESTAMP, timestamp);

            long sequenceId = sqLiteDatabase.insert(EVENT_TABLE, null, values);
            IALogger.logDebug("sequenceId: " + sequenceId);
            sqLiteDatabase.execSQL("COMMIT TRANSACTION");
        } catch (SQLiteException e) {
            IALogger.logError(e.getMessage());
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("ROLLBACK");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the full join and reads the cursor's row count, so the cost grows with the number of
     * stored events.
     */
    public long getEventCount() {
        // TODO - Maintain a counter or do a count query instead
        Cursor cursor = getReadableDatabase().rawQuery(SELECT_ALL_EVENTS, null);
        long count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Within a topic, the i-th JSON string and the i-th id come from the same row. Example: rows
     * (A, e1, 5), (B, e2, 6), (A, e3, 7) give events {A:[e1,e3], B:[e2]} and ids {A:[5,7], B:[6]}.
     * With no rows both maps are empty; on SQLException the result is null.
     */
    public IAIntuitIntegrationDatabaseEventResponse getAllEvents() {

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SELECT_ALL_EVENTS, null);
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            cursor.moveToFirst();

            HashMap<String, Object> eventsSeparatedByTopic = new HashMap<String, Object>();
            HashMap<String, Object> eventIdsSeparatedByTopic = new HashMap<String, Object>();

            Long sequenceId = null;
            String topic = null;
            String data = null;

            while (!cursor.isAfterLast()) {
                topic = cursor.getString(0);
                data = cursor.getString(1);
                sequenceId = cursor.getLong(2);

                List<String> eventsForTopic = (List<String>)eventsSeparatedByTopic.get(topic);
                if (eventsForTopic == null) {
                    eventsForTopic = new ArrayList<String>();
                    eventsSeparatedByTopic.put(topic, eventsForTopic);
                }
                List<Long> eventIdsForTopic = (List<Long>)eventIdsSeparatedByTopic.get(topic);
                if (eventIdsForTopic == null) {
                    eventIdsForTopic = new ArrayList<Long>();
                    eventIdsSeparatedByTopic.put(topic, eventIdsForTopic);
                }

                eventsForTopic.add(data);
                eventIdsForTopic.add(sequenceId);

                cursor.moveToNext();
            }

            return new IAIntuitIntegrationDatabaseEventResponse(eventsSeparatedByTopic, eventIdsSeparatedByTopic);

        } catch (SQLException e) {
            IALogger.logError(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Deletes each id with its own statement and no surrounding transaction; an id that no longer
     * exists deletes nothing. The raw list must hold Long values, or the cast in the loop throws
     * ClassCastException.
     */
    synchronized public void deleteEventsById(List idList) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        for (Long id : (List<Long>) idList) {
            sqLiteDatabase.delete(EVENT_TABLE, "id = ?", new String[] { id.toString() });
            IALogger.logDebug("Deleted event id = " + id);
        }
    }

    /**
     * Deletes at most one row per call: the lowest id, which under AUTOINCREMENT is the earliest
     * inserted. A count already above the cap stays above it, because each trackEvent then removes
     * one row and adds one.
     */
    synchronized void deleteOldestEventIfNeeded() {
        long eventCount = getEventCount();
        if (eventCount >= MAXIMUM_RECORD_COUNT) {

            int deletedRecordCount = getWritableDatabase().delete(EVENT_TABLE, "id IN (SELECT id FROM " + EVENT_TABLE + " ORDER BY id ASC LIMIT 1)", null);
            IALogger.logDebug("Deleted " + deletedRecordCount + " oldest event.");
        }
    }

    /**
     * replace resolves a clash on the UNIQUE key by deleting the old row and inserting a new one.
     * The property therefore gets a new id and a current timestamp, and a failure rolls back and
     * is only logged.
     */
    synchronized public void trackSessionProperty(String key, String value) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.execSQL("BEGIN TRANSACTION");
            long timestamp = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(SESSION_PROPERTIES_TABLE_COLUMN_KEY, key);
            values.put(SESSION_PROPERTIES_TABLE_COLUMN_VALUE, value);
            values.put(SESSION_PROPERTIES_TABLE_COLUMN_TIMESTAMP, timestamp);

            long sequenceId = sqLiteDatabase.replace(SESSION_PROPERTIES_TABLE, null, values);
            IALogger.logDebug("sequenceId: " + sequenceId);
            sqLiteDatabase.execSQL("COMMIT TRANSACTION");
        } catch (SQLiteException e) {
            IALogger.logError(e.getMessage());
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("ROLLBACK");
            }
        }
    }

    /**
     * Returns null rather than an empty map when the table has no rows, and also when the query
     * throws SQLException. Callers such as the dispatcher's payload builder then leave the session
     * block out.
     */
    synchronized public Map<String, String> getAllSessionProperties() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(SELECT_ALL_SESSION_PROPERTIES, null);
            cursor.moveToFirst();

            HashMap<String, String> allSessionProperties = null;
            while (!cursor.isAfterLast()) {
                if (allSessionProperties == null) {
                    allSessionProperties = new HashMap<String, String>();
                }

                allSessionProperties.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }

            return allSessionProperties;
        } catch (SQLException e) {
            IALogger.logError(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    synchronized public void deleteSessionProperty(String key) {
        getWritableDatabase().delete(SESSION_PROPERTIES_TABLE, "key = ?", new String[] { key });
        IALogger.logDebug("Deleted session property = " + key);
    }

    /**
     * A null where clause deletes every row; the returned row count is only logged.
     */
    synchronized public void deleteAllSessionProperties() {
        int deletedRecordCount = getWritableDatabase().delete(SESSION_PROPERTIES_TABLE, null, null);
        IALogger.logDebug("Deleted " + deletedRecordCount + " session properties");
    }

    /**
     * Shape stored for each event: name, uniqueId, timestamp in milliseconds and, only when given,
     * properties as a nested object. A JSONException is logged and keeps whatever fields were put
     * before it.
     */
    class Event extends JSONObject {
        Event(String eventName, String uniqueId, Map<String, Object> eventProperties, long timestamp) {
            try {
                put("name", eventName);
                put("uniqueId", uniqueId);
                put("timestamp", timestamp);
                if (eventProperties != null) {
                    putOpt("properties", new JSONObject(eventProperties));
                }
            } catch (JSONException e) {
                IALogger.logError(e.getMessage());
            }
        }
    }

}
