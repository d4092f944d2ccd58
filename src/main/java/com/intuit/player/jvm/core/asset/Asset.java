package com.intuit.player.jvm.core.asset;

import com.intuit.player.jvm.core.bridge.Node;

/**
 * A renderable piece of a view: a node with an id and a type.
 */
public interface Asset extends Node {
    /**
     * May be null when the asset has no id.
     */
    String getId();

    String getType();

    /**
     * Null when the asset has no metaData object; Action then treats its role as secondary.
     */
    MetaData getMetaData();
}
