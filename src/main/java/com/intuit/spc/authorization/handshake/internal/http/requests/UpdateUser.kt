package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException.IdentityServerErrorType
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Email
import com.intuit.spc.authorization.handshake.internal.http.data.ius.FullName
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Phone
import com.intuit.spc.authorization.handshake.internal.http.data.ius.User
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.transactions.updateuser.UpdateUserCompletionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Every field is optional; null fields are passed through as null rather than replaced with
 * defaults.
 */
suspend fun HttpClient.updateUser(
    username: String?,
    firstName: String?,
    lastName: String?,
    emailAddress: String?,
    phoneNumber: String?,
    currentPassword: String?,
    newPassword: String?
) {

        // A name entry is sent when either part is given, e.g. firstName "Ann" with lastName null
        // still sends one FullName; with both null the field stays null.
        val fullName = if (firstName != null || lastName != null) listOf(FullName(firstName, lastName)) else null
        val email = emailAddress?.let { Email(it, true) }
        // A given phone number is always sent as a single RECOVERY phone; null leaves the field
        // null.
        val phNumber = phoneNumber?.let { listOf(Phone(it, "RECOVERY", true)) }
    try {
        accountsService.updateUser(
            AccountsService.UpdateUserRequest(
                user = User(
                    username = username,
                    userId = null,
                    fullNameList = fullName,
                    email = email,
                    phoneList = phNumber,
                    password = newPassword
                ),
                currentPassword = currentPassword
            )
        ).await()
    }catch (e: IUSServiceException){
        // Each mapped error type is rethrown with a localized user-facing message; any other type
        // keeps the server's own message.
        when(e.errorType){
            IdentityServerErrorType.INVALID_USERNAME -> e.rethrowWithMessage( context.getString(R.string.invalid_username))
            // A missing user and wrong credentials share one message, so the caller cannot tell
            // which one occurred.
            IdentityServerErrorType.USER_NOT_FOUND,
            IdentityServerErrorType.INVALID_CREDENTIALS ->
                e.rethrowWithMessage(context.getString(R.string.welcome_back_error_password_message))
            IdentityServerErrorType.PASSWORD_IN_USERNAME ->
                e.rethrowWithMessage(context.getString(R.string.password_in_username))
            IdentityServerErrorType.DUPLICATE_USER ->
                e.rethrowWithMessage(context.getString(R.string.duplicate_user_id_error_welcomeback))
            IdentityServerErrorType.INVALID_ARGUMENT ->
                e.rethrowWithMessage(context.getString(R.string.welcome_back_error_password_required_message))
            else -> e.rethrowWithMessage(e.message)
        }
    }

}

/**
 * Sends an asynchronous HTTP request to update a user account
 *
 * @param username The username to update for the user (optional)
 * @param firstName The first name to set on the user's account (optional)
 * @param lastName The last name to set on the user's account (optional)
 * @param emailAddress The email address to set on the user's account (optional)
 * @param phoneNumber The phone number to set on the user's account (optional)
 * @param currentPassword The user's current password (required to validate request)
 * @param newPassword The password to set on the user's account (optional)
 * @param completionHandler The HTTP request completion handler
 *
 * @see UpdateUserCompletionHandler
 */
 fun HttpClient.updateUserAsync(
    username: String?,
    firstName: String?,
    lastName: String?,
    emailAddress: String?,
    phoneNumber: String?,
    currentPassword: String?,
    newPassword: String?,
    completionHandler: UpdateUserCompletionHandler
): Job {
    // The job runs on the networking scope, and the handler is always called on the main thread,
    // exactly once: with null on success or with the caught exception.
    return HttpClient.launchNetworking {
      try {
          updateUser(username, firstName, lastName, emailAddress, phoneNumber, currentPassword, newPassword)
          withContext(Dispatchers.Main){
              completionHandler.updateUserAsyncCompleted(null)
          }
      }catch (e: Exception){
          withContext(Dispatchers.Main){
              completionHandler.updateUserAsyncCompleted(e)
          }
      }
    }
}
