/*
 * Resolves a locale-dependent string by asking a caller-supplied lookup for the default locale.
 * When that lookup returns null, it falls back to a string resource from Koin-injected Resources.
 */
package ca.selviza.turbotaxuniversal.appshell.utils

import android.content.res.Resources
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Helper utils to get locale dependent configuration values
 */
object TTUConfigUtil : KoinComponent {
    fun getLocaleString(targetMethod: (Locale) -> String?, defaultId: Int): String {
        val resources: Resources by inject()
        return targetMethod(Locale.getDefault()) ?: resources.getString(defaultId)
    }
}
