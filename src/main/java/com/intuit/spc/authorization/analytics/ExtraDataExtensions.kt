/*
 * Copies the client's extraData into the given map as strings, throwing IllegalArgumentException
 * on any key the map already holds, with earlier entries already copied; null extraData adds
 * nothing.
 */
package com.intuit.spc.authorization.analytics

import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal

fun AuthorizationClientInternal.putExtraData(map: MutableMap<String, String>) {
    extraData?.forEach { entry ->
        if (map.containsKey(entry.key)){
            throw IllegalArgumentException("`extraData` cannot contain key: '${entry.key}'. This key is already used.")
        }
        map[entry.key] = entry.value.toString()
    }
}
