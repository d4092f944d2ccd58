/*
 * Names the marker styles a list item can show and resolves them from asset nodes; only complete
 * carries a drawable.
 */
package com.intuit.player.android.assets.list

import com.intuit.player.android.assets.R
import com.intuit.player.jvm.core.bridge.Node

enum class ListType(val drawableRes: Int?) {
    default(null),
    ordered(null),
    complete(R.drawable.ic_greencheck);

    companion object {
        /**
         * A null name yields null, while a name that is not a constant falls back to default
         * through the caught exception.
         */
        fun valueOf(value: String?): ListType? {
            return try {
                value?.let { ListType.valueOf(it) }
            } catch (ex: IllegalArgumentException) {
                default
            }
        }

        // A role in the node's own metaData takes precedence over the list-wide type
        fun type(node: Node, listType: ListType?): ListType {
            return fromRole(node) ?: listType ?: default
        }

        fun fromListType(node: Node): ListType? = valueOf(node.getString("listType"))

        fun fromRole(node: Node): ListType? {
            return valueOf(node.getObject("metaData")?.getString("role"))
        }
    }
}
