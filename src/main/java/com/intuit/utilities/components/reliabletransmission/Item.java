package com.intuit.utilities.components.reliabletransmission;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.util.UUID;

/**
 * This represents a "Item" which is the unit of storage in our reliable transmission system
 * The object field in Item is of type Object and will be converted to String using Gson. This gives
 * users the ability to either provide a String or POJO object. If the object is not a String, then
 * the Gson converter will be called.
 *
 */
public class Item {

    private String uniqueId;

    @Expose
    private long timestamp;

    @Expose
    private Object object;

    /**
     * Byte length of the UTF-8 serialized object, not the character count: "é" counts as 2.
     */
    private int objectSize;

    /**
     * Used when rebuilding from storage; the id and timestamp set here are then overwritten from
     * the row.
     */
    public Item() {
        uniqueId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
    }

    /**
     * Constructs an item with the given object
     *
     * @param object any serializable object
     * @throws IOException If the UTF-8 is not supported
     */
    public Item(Object object) throws IOException {
        this.object = object;
        uniqueId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
        // A plain Object holding a String is stored as is, while any other object is first
        // serialized to Gson JSON before it is measured.
        objectSize = toString(this.object).getBytes("UTF-8").length;
    }

    /**
     * Constructs an item with the given object
     *
     * @param object Any String object
     * @throws IOException If the UTF-8 is not supported
     */
    public Item(String object) throws IOException {
        this.object = object;
        uniqueId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
        // A String argument picks this overload at compile time; an Object-typed String still gets
        // the same size through the instanceof check.
        objectSize = toString(this.object).getBytes("UTF-8").length;
    }

    /**
     * Returns the unix timestamp of the item
     *
     * @return the unix timestamp of the item
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp of the item.
     *
     * @param timestamp the unix timestamp of the item
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the object of this item
     *
     * @param object An object
     */
    public void setObject(Object object) {
        this.object = object;
        try {
            // Keeps the size in step with the object; on failure the previous size is kept.
            objectSize = toString(this.object).getBytes("UTF-8").length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the object of this item
     *
     * @return The object of this item
     */
    public Object getObject() {
        return object;
    }

    /**
     * Returns the unique ID for this item
     *
     * @return the unique ID for this item
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Sets the unique ID for this item. *CAUTION* This should almost never be used. Setting the unique
     * id will override the default and can potentially create collisions within the store.
     * This is only for internal use
     *
     * @param uniqueId the unique ID
     */
    protected void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * This is computed when the object is set and restored when the item is read from the DB.
     * The value returned is in bytes.
     *
     * @return the object size of the item in bytes.
     */
    protected int getObjectSize() {
        return objectSize;
    }

    /**
     * Restores the stored size without recomputing it, so it may differ from the size of the
     * re-parsed object.
     */
    protected void setObjectSize(int objectSize) {
        this.objectSize = objectSize;
    }

    /**
     * Overriding equals
     *
     * @param o another item to compare to
     * @return a boolean
     */
    @Override
    public boolean equals(Object o) {
        // Identity is the unique id alone; timestamp and payload are ignored. Any non-Item
        // argument throws a ClassCastException.
        return (((Item) o).getUniqueId().equals(getUniqueId()));
    }

    /**
     * Overriding hashCode
     *
     * @return The hashcode
     */
    @Override
    public int hashCode() {
        // Must stay consistent with equals, so only the unique id is hashed.
        return getUniqueId().hashCode();
    }

    /**
     * Converts an object to its string representation. This is the serialization step.
     *
     * @param object An object
     * @return A String
     * @throws IOException IOException
     */
    public String toString(Object object) throws IOException {
        if (object instanceof String) return (String) object;
        else {
            // A new Gson is created per call; a null object gives the JSON text "null", 4 bytes.
            return new Gson().toJson(object);
        }
    }
}
