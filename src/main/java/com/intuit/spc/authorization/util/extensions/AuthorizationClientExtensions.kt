package com.intuit.spc.authorization.util.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.ui.BaseFlowConfiguration

/**
 * Drops the stored data of the previous user when another user (by user name or pseudonym) signs in. The tokens stay:
 * by now they are the new user's, stored by the evaluate_auth that identified them.
 */
fun AuthorizationClient.deleteDataIfNewUser(username: String?, userIdPseudonym: String?, activity: Activity?) {
    val storedPseudonym = secureData.userIdPseudonym
    val storedUsername = secureData.username
    // A pseudonym, when given, decides alone; user names are compared, ignoring case, only when
    // none comes in. A missing stored value never counts as another user.
    val otherUser = (userIdPseudonym != null && storedPseudonym != null && userIdPseudonym != storedPseudonym) ||
        (userIdPseudonym == null && username != null && storedUsername != null && !username.equals(storedUsername, ignoreCase = true))
    if (otherUser) {
        deleteUserInfo()
    }
}

fun AuthorizationClient.buildIntentForAuthorizationClientActivity(context: Context, configuration: BaseFlowConfiguration): Intent =
    buildAuthorizationClientActivityIntent(context, configuration)
