package com.intuit.player.jvm.core.bridge;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A JSON-like object of the running flow (an asset, a wrapper, metadata). Getters give null (false
 * for booleans) when the key is missing or of another kind.
 */
public interface Node {
    /**
     * Raw value; the J2V8 implementation gives nested objects as assets and arrays as lists.
     */
    Object get(String key);

    String getString(String key);

    /**
     * Never null: a missing or non-boolean value reads as false.
     */
    boolean getBoolean(String key);

    Node getObject(String key);

    /** The objects of the array under the key; empty when there is none. */
    List<Node> getObjects(String key);

    /** The function under the key, called with a list of arguments; a missing one does nothing. */
    Function1<List<Object>, Object> getFunction(String key);
}
