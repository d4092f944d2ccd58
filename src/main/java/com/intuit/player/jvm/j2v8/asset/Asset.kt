/*
 * Backs the Asset and Node interfaces with a V8 object. Each getter reads its key under the
 * runtime lock and converts the value. Plain JS objects are wrapped as Assets, so nested slots and
 * metaData are read the same way.
 */
package com.intuit.player.jvm.j2v8.asset

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.intuit.player.jvm.core.asset.MetaData
import com.intuit.player.jvm.core.bridge.Node
import com.intuit.player.jvm.j2v8.bridge.V8ObjectWrapper
import com.intuit.player.jvm.j2v8.extensions.invoke
import com.intuit.player.jvm.j2v8.extensions.lock
import com.intuit.player.jvm.core.asset.Asset as IAsset

/** An object of the resolved view; nested objects are Assets too. */
class Asset(override val v8Object: V8Object) : IAsset, V8ObjectWrapper {

    override fun getId(): String? = getString("id")

    /**
     * A missing or non-string type gives an empty string rather than null.
     */
    override fun getType(): String = getString("type") ?: ""

    override fun getMetaData(): MetaData? = getObject("metaData")?.let(::MetaData)

    override fun get(key: String): Any? = v8Object.lock {
        // Functions pass through unchanged, undefined becomes null, and other plain objects become
        // Assets. Arrays become lists whose plain-object elements are wrapped and whose other
        // elements stay as V8 gives them; for example [{...}, 3] gives [Asset, 3].
        when (val value = get(key)) {
            is V8Function -> value
            is V8Array -> (0 until value.length()).map { value.get(it).let { e -> if (e is V8Object && e !is V8Array && e !is V8Function && !e.isUndefined) Asset(e) else e } }
            is V8Object -> if (value.isUndefined) null else Asset(value)
            else -> value
        }
    }

    override fun getString(key: String): String? = v8Object.lock { get(key) as? String }

    /**
     * Gives false when the key is missing or not a boolean.
     */
    override fun getBoolean(key: String): Boolean = v8Object.lock { get(key) as? Boolean ?: false }

    /**
     * Strings, numbers, lists and functions are not Assets, so they give null here.
     */
    override fun getObject(key: String): Node? = get(key) as? Asset

    override fun getObjects(key: String): List<Node> = (get(key) as? List<*>)?.filterIsInstance<Asset>() ?: emptyList()

    override fun getFunction(key: String): (List<Any?>) -> Any? {
        // A missing key gives a function that returns null without calling JS. A found function is
        // called under its runtime's lock with the list spread as arguments.
        val function = v8Object.lock { get(key) } as? V8Function ?: return { null }
        return { args -> function.lock { invoke(*args.toTypedArray()) } }
    }

    override fun toString(): String = v8Object.toString()
}
