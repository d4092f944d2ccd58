/*
 * Keeps the user in A/B group a or b, persisted through the injected SharedPreferencesHelper. A
 * remote config value overrides the stored group and is flagged as forced. Without one, a group is
 * drawn at random only when none is stored or the stored one was forced. So once an override is
 * withdrawn, the next call re-randomizes once and clears the flag.
 */
package ca.selviza.turbotaxuniversal.utils

import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesHelper
import ca.selviza.turbotaxuniversal.appshell.utils.SharedPreferencesUtil

import kotlin.random.Random

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

private const val USER_GROUP_A = "a"
private const val USER_GROUP_B = "b"

class ABTestHelper(): KoinComponent {

    private val sharedPrefHelper: SharedPreferencesHelper by inject()

    fun updateUserGroup(configValue: String?) {
        if (configValue != null) {
            // Force the ab value if a configValue is given.
            sharedPrefHelper[SharedPreferencesUtil::setUserABValue] = configValue
            sharedPrefHelper[SharedPreferencesUtil::setUserABValueForced] = true
        } else if (sharedPrefHelper[SharedPreferencesUtil::getUserABValueForced] ||
            sharedPrefHelper[SharedPreferencesUtil::getUserABValue].isNullOrEmpty()
        ) {
            // Random.nextDouble is in [0, 1), so each group has even odds.
            sharedPrefHelper[SharedPreferencesUtil::setUserABValue] = if (Random.nextDouble() < 0.5) {
                USER_GROUP_A
            } else {
                USER_GROUP_B
            }
            sharedPrefHelper[SharedPreferencesUtil::setUserABValueForced] = false
        }
    }

    fun isUserGroupA(): Boolean {
        // Matched ignoring case, so a forced "A" also counts, while a null or any other stored
        // value gives false.
        return sharedPrefHelper[SharedPreferencesUtil::getUserABValue].equals(USER_GROUP_A, ignoreCase = true)
    }
}
