/*
 * Gives read-only access to stored sign-in, token, session, FIDO, legacy passcode and profile
 * values. SecureData gets its storage handling from DataStoreAccess and supplies a factory that
 * wraps a data map in a SecureDataTransaction. Every getter passes a lambda to
 * transactionBlocking. Inside each lambda, the bare property name is read from the
 * SecureDataTransaction the lambda runs on, not from SecureData's own property.
 */
package com.intuit.spc.authorization.handshake.internal.security

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.DataProtection
import java.util.Date

/**
 * Both constructor arguments go straight to DataStoreAccess. The class declares no fields of its
 * own, so every value it returns comes through the base class's transaction handling.
 */
class SecureData(context: Context, dataProtection: DataProtection):
        DataStoreAccess<SecureDataTransaction>(context, dataProtection, object : DataStoreTransactionFactory<SecureDataTransaction> {
            /**
             * Takes a map of String keys to nullable values and hands it unchanged to a new
             * SecureDataTransaction, which the getter lambdas then read from.
             */
            override fun createTransaction(data: Map<String, Any?>): SecureDataTransaction =
                SecureDataTransaction(data)
        }),
        SecureDataProperties {

    // Each getter makes its own transactionBlocking call. Reading clientId and then clientSecret
    // therefore takes two separate calls, and the pair is not read inside one transaction.
    override val clientId: String?
        get() = transactionBlocking { clientId }

    override val clientSecret: String?
        get() = transactionBlocking { clientSecret }

    override val username: String?
        get() = transactionBlocking { username }

    override val externalIdentityProvider: SecureDataProperties.ExternalIdentityProvider?
        get() = transactionBlocking { externalIdentityProvider }

    override val lastSignInDateTime: Date?
        get() = transactionBlocking { lastSignInDateTime }

    // Declared non-null, unlike the single-date properties such as lastSignInDateTime, so callers
    // always receive a List and never null.
    override val signInDateTimeList: List<Date>
        get() = transactionBlocking { signInDateTimeList }

    override val authContextId: String?
        get() = transactionBlocking { authContextId }

    override val accessToken: String?
        get() = transactionBlocking { accessToken }

    override val accessTokenValidStartDateTime: Date?
        get() = transactionBlocking { accessTokenValidStartDateTime }

    override val accessTokenValidEndDateTime: Date?
        get() = transactionBlocking { accessTokenValidEndDateTime }

    // A non-null Boolean, so callers get true or false without a null check; compare the nullable
    // flags further down.
    override val isAccessTokenRestricted: Boolean
        get() = transactionBlocking { isAccessTokenRestricted }

    override val refreshToken: String?
        get() = transactionBlocking { refreshToken }

    override val refreshTokenValidStartDateTime: Date?
        get() = transactionBlocking { refreshTokenValidStartDateTime }

    override val refreshTokenValidEndDateTime: Date?
        get() = transactionBlocking { refreshTokenValidEndDateTime }

    override val sessionId: String?
        get() = transactionBlocking { sessionId }

    override val sessionIdSavedDateTime: Date?
        get() = transactionBlocking { sessionIdSavedDateTime }

    override val sessionBackgroundedDateTime: Date?
        get() = transactionBlocking { sessionBackgroundedDateTime }

    override val userIdPseudonym: String?
        get() = transactionBlocking { userIdPseudonym }

    // Kept as a nullable Int, so null stays distinct from a duration of zero seconds.
    override val fidoLockDurationSeconds: Int?
        get() = transactionBlocking { fidoLockDurationSeconds }

    override val fidoLockedDateTime: Date?
        get() = transactionBlocking { fidoLockedDateTime }

    override val isFidoBiometricEnabled: Boolean
        get() = transactionBlocking { isFidoBiometricEnabled }

    override val fidoBiometricRegistrationHandle: String?
        get() = transactionBlocking { fidoBiometricRegistrationHandle }

    override val isFidoScreenLockEnabled: Boolean
        get() = transactionBlocking { isFidoScreenLockEnabled }

    override val fidoScreenLockRegistrationHandle: String?
        get() = transactionBlocking { fidoScreenLockRegistrationHandle }

    override val fidoBiometricPromptedDateTimeList: List<Date>
        get() = transactionBlocking { fidoBiometricPromptedDateTimeList }

    // Unlike isFidoBiometricEnabled and isFidoScreenLockEnabled, this flag and
    // isUsernameAutogenerated are nullable, so callers can tell null apart from false.
    override val isLegacyFingerprintEnabled: Boolean?
        get() = transactionBlocking { isLegacyFingerprintEnabled }

    override val legacyPasscodeHash: String?
        get() = transactionBlocking { legacyPasscodeHash }

    override val legacyPasscodeSalt: String?
        get() = transactionBlocking { legacyPasscodeSalt }

    // Nullable, so a caller can tell null apart from a count of zero failed attempts.
    override val legacyPasscodeFailedAttempts: Int?
        get() = transactionBlocking { legacyPasscodeFailedAttempts }

    override val realmId: String?
        get() = transactionBlocking { realmId }

    override val userContextRealmId: String?
        get() = transactionBlocking { userContextRealmId }

    override val isUsernameAutogenerated: Boolean?
        get() = transactionBlocking { isUsernameAutogenerated }

    override val recoveryPhoneNumber: String?
        get() = transactionBlocking { recoveryPhoneNumber }

    override val firstName: String?
        get() = transactionBlocking { firstName }

    override val lastName: String?
        get() = transactionBlocking { lastName }

    // Profile values like this are read the same way as the token values, through one
    // transactionBlocking call on each access.
    override val primaryEmailAddress: String?
        get() = transactionBlocking { primaryEmailAddress }
}
