/*
 * Persists a map of items to a file, encrypting it with either a key held through an Android-style
 * KeyStore or a key derived from the device id, and moves data from two older file formats into
 * the current one. Callers must run initialize first: it sets the three file paths, obtains the
 * KeyStore and migrates old files, in that order. After that, saveDatastore and loadDatastore read
 * and write only the current v3 file. A sticky keystoreUsageFailed flag and a few cached keys are
 * shared state that picks the key path for each save and load. Any load failure deletes the file
 * it was reading and broadcasts a metrics event, so unreadable data is dropped rather than
 * retried.
 */
package com.intuit.spc.authorization.handshake.internal

import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.handshake.internal.security.CryptoUtility
import com.intuit.spc.authorization.handshake.internal.security.SecureDataException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.SecretKey

/**
 * One instance owns one datastore base name inside the directory passed to initialize, and derives
 * three file names from it: the plain name for legacy data, and the same name with the suffix v2
 * or v3 for the newer formats.
 */
class DataProtection constructor(private val deviceIdProvider: DeviceIdProvider,
                                          private val keyStoreProvider: KeyStoreProvider,
                                          private val problemReporter: ProblemReporter,
                                          private val datastoreFileName: String,
                                          private val offeringId: String,
                                          private val authorizationClient: AuthorizationClientInternal) {
    /**
     * On deserialization, readResolve swaps any instance of this class for a new, empty Datastore
     * with every field null or zero.
     */
    private class DatastoreProxy : Serializable {
        fun readResolve(): Any {
            return DataProtection.Datastore()
        }
    }

    /**
     * Holds the legacy on-disk layout: key-derivation parameters, an HMAC used to check the
     * derived key, and the IV and ciphertext of the serialized item map.
     */
    @SuppressWarnings("unused")
    private class Datastore : Serializable {
        companion object {
            /**
             * Must stay 1 so that files written with this layout still pass Java serialization's
             * version check.
             */
            private const val serialVersionUID = 1L
        }

        /**
         * Marked transient, so default serialization leaves it out of the file; it is rebuilt by
         * decrypting encryptedItemData after reading.
         */
        @Transient
        var items: HashMap<String, Any?>? = null
        var salt: ByteArray? = null
        var hmac: ByteArray? = null
        var iterationCount = 0
        var iv: ByteArray? = null
        var encryptedItemData: ByteArray? = null
    }

    /**
     * Rewrites class descriptors read from old files, so that objects stored under either of the
     * two class names below deserialize into Datastore.
     */
    private inner class BackwardCompatibleInputStream(inputStream: InputStream) : ObjectInputStream(inputStream) {
        @Throws(IOException::class, ClassNotFoundException::class)
        override fun readClassDescriptor(): ObjectStreamClass {
            // Any other class name passes through unchanged.
            var ret = super.readClassDescriptor()
            if (ret.name == "com.intuit.spc.authorization.internal.DataProtection\$Datastore") {
                ret = ObjectStreamClass.lookup(Datastore::class.java)
            } else if (ret.name == "com.intuit.spc.authorization.handshake.internal.f") {
                ret = ObjectStreamClass.lookup(Datastore::class.java)
            }
            return ret
        }
    }

    /**
     * Cache for the device-id-derived key, together with the salt and iteration count that
     * produced it; getDeviceDecryptionKeyAndUpdateCacheIfNeeded compares against these.
     */
    private var deviceDecryptionKey: SecretKey? = null
    private var deviceDecryptionKeySalt: ByteArray? = null
    private var deviceDecryptionKeyIterationCount = 0
    /**
     * Cached plain AES key for the KeyStore path, unwrapped or generated once and reused until
     * deleteData or deleteAllPossibleData clears it.
     */
    private var keystoreProtectedAesKey: SecretKey? = null
    /**
     * Once true, it stays true until the next initialize, and every later save uses the
     * device-id-derived key instead of the KeyStore.
     */
    private var keystoreUsageFailed: Boolean = false
    /**
     * Stays null when the provider threw during initialize.
     */
    private var keyStore: KeyStore? = null

    /**
     * lateinit, so calling save, load or delete before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var datastoreImplFileV3: File
    private lateinit var datastoreImplFileV2: File
    private lateinit var datastoreFileLegacy: File

    private fun canSupportKeystore(): Boolean {
        return !keystoreUsageFailed
    }

    fun initialize(datastoreDirectory: File) {
        // Cleared first so that a failure from an earlier run does not keep the KeyStore path
        // switched off.
        keystoreUsageFailed = false
        datastoreFileLegacy = File(datastoreDirectory, datastoreFileName)
        datastoreImplFileV2 = File(datastoreDirectory, datastoreFileName + "v2")
        datastoreImplFileV3 = File(datastoreDirectory, datastoreFileName + "v3")
        if (canSupportKeystore()) {
            try {
                // If this throws, the flag is set and the event is broadcast, but migration still
                // runs and later saves use the device-id key.
                keyStore = keyStoreProvider.getKeyStore()
            } catch (e: Exception) {
                keystoreUsageFailed = true;
                beaconKeystoreException(e);
            }
        }
        // Runs last, because migration saves through saveDatastore, which needs the file paths and
        // the KeyStore decision made above.
        migrateData()
    }

    /**
     * Logs and broadcasts a keystore_access_error event; any exception thrown while broadcasting
     * is logged and swallowed, so initialize goes on to migration.
     */
    private fun beaconKeystoreException(ex: Exception) {
        Logger.getInstance().logDebug("KeyStore Exception: $ex")
        try {
            val eventAttributes = mapOf(
                MetricsAttributeName.EVENT_CATEGORY to "api",
                MetricsAttributeName.ERROR_DETAIL to ex.javaClass.simpleName + (if (ex.message == null) "" else " - " + ex.message) + " Stack: " + stackTraceFromException(ex) + ' '
            )

            MetricsEventBroadcaster.broadcastEvent("keystore_access_error", eventAttributes, offeringId, UserIdPseudonym.getUserIdPseudonym(authorizationClient))
        } catch(e: Exception) {
            Logger.getInstance().log(e)
        }
    }

    private fun stackTraceFromException(ex: Exception): String {
        //Only a stack trace truncated to 1024 characters is recorded
        val sw = StringWriter()
        ex.printStackTrace(PrintWriter(sw))
        val stack = sw.toString()
        // For example, a 3000-character trace is cut to its first 1024 characters, while a
        // 500-character one is returned whole.
        return if (stack.length > 1024) stack.substring(0, 1024) else stack
    }

    /**
     * Removes only the v3 file and the cached KeyStore key; the v2 and legacy files and the
     * derived-key cache stay.
     */
    fun deleteData() {
        keystoreProtectedAesKey = null
        datastoreImplFileV3.delete()
    }

    /**
     * Clears every cached key and its derivation parameters and removes all three file formats;
     * migrations call it after a failed save.
     */
    private fun deleteAllPossibleData() {
        keystoreProtectedAesKey = null
        deviceDecryptionKeySalt = null
        deviceDecryptionKeyIterationCount = 0
        deviceDecryptionKey = null
        datastoreImplFileV3.delete()
        datastoreImplFileV2.delete()
        datastoreFileLegacy.delete()
    }

    @SuppressWarnings("unused")
    fun saveDatastore(datastore: DataStoreImpl) {
        try {
            val key: SecretKey?
            if (canSupportKeystore()) {
                try {
                    key = obtainKeystoreProtectedAesKeyAndUpdateCacheIfNeeded(datastore)
                    if (datastore.encryptedPasswordlessAesKey == null) {
                        // The key is wrapped only when the datastore carries no wrapped key yet,
                        // so a datastore loaded earlier keeps the wrapped form it already had.
                        datastore.encryptedPasswordlessAesKey = CryptoUtility.encryptPasswordlessAesKey(key!!.encoded, keyStore!!)
                    }
                    datastore.usingKeystore = true
                } catch(e: Exception) {
                    // Marks the KeyStore as unusable for the rest of this session, then rethrows
                    // so the outer handler deletes the v3 file.
                    keystoreUsageFailed = true;
                    throw(e)
                }
            } else {
                // Device-id path: each save draws a fresh salt, so the cached derived key is
                // rebuilt on every save.
                datastore.salt = CryptoUtility.getRandomSalt()
                datastore.iterationCount = CryptoUtility.secureKeyIterationCount()

                key = getDeviceDecryptionKeyAndUpdateCacheIfNeeded(datastore.salt!!, datastore.iterationCount)
                // Storing an HMAC of the device id under the derived key lets a later load detect
                // a wrong key, such as one from a changed device id, before it decrypts.
                datastore.hmac = CryptoUtility.calculateHmacWithKey(key, deviceIdProvider.getDeviceId()!!.toByteArray(Charset.forName("UTF8")))
                datastore.usingKeystore = false
            }
            // Only the serialized item map is encrypted; the datastore object that holds the
            // ciphertext, IV and key material is written with plain Java serialization.
            val encryptedData: CryptoUtility.EncryptionResult = CryptoUtility.encryptData(SerializationUtility.serialize(datastore.items), key)
            datastore.encryptedItemData = encryptedData.encrypedData
            datastore.iv = encryptedData.initializationVector
            // Overwrites any existing v3 file with the new contents.
            val fos = FileOutputStream(datastoreImplFileV3)
            val oos = ObjectOutputStream(fos)
            oos.writeObject(datastore)
            oos.close()
        } catch (e: Exception) {
            Logger.getInstance().log(e)
            problemReporter.sendProblemReportAsync("DataProtection failed to save datastore")
            // A failed save removes the v3 file and cached key, then rethrows the exception to the
            // caller.
            deleteData()
            throw e
        }
    }

    fun loadDatastore(): DataStoreImpl? {
        // Public loads honour the session's KeyStore failure flag, so after a failure the KeyStore
        // branch below is skipped.
        return loadDatastore(keystoreUsageFailed)
    }

    /**
     * forcedNoKeystore is true only during migration; with it, the KeyStore branch is skipped, and
     * a missing file yields null instead of an empty store.
     */
    private fun loadDatastore(forcedNoKeystore: Boolean): DataStoreImpl? {
        try {
            if (!datastoreImplFileV3.exists()) {
                // With no file and no forcing, a new empty DataStoreImpl is returned, so ordinary
                // callers always get a store to fill.
                return if (forcedNoKeystore) null else DataStoreImpl()
            }
            val fis = FileInputStream(datastoreImplFileV3)
            val ois = BackwardCompatibleInputStream(fis)
            val data: DataStoreImpl = ois.readObject() as DataStoreImpl
            ois.close()
            val key: SecretKey?
            if (!forcedNoKeystore && canSupportKeystore() && data.encryptedPasswordlessAesKey != null) {
                key = obtainKeystoreProtectedAesKeyAndUpdateCacheIfNeeded(data)
            } else if (!isByteArrayEmpty(data.salt)) {
                key = getDeviceDecryptionKeyAndUpdateCacheIfNeeded(data.salt!!, data.iterationCount)
                val hmac: ByteArray? = data.hmac
                val calculatedHmac: ByteArray =
                    CryptoUtility.calculateHmacWithKey(key, deviceIdProvider.getDeviceId()!!.toByteArray(Charset.forName("UTF8")))
                if (!calculatedHmac.contentEquals(hmac)) {
                    throw SecurityException("HMAC mismatch")
                }
            } else return null
            data.items = SerializationUtility.deserialize(
                CryptoUtility.decryptData(
                    data.encryptedItemData, key, data.iv
                )
            ) as HashMap<String, Any?>
            return data
        } catch (e: Exception) {
            Logger.getInstance().log(e)
            Logger.getInstance().logError("Deleting ${datastoreImplFileV3.path}")
            problemReporter.sendProblemReportAsync("DataProtection failed to load datastore")
            // EVENT_CAUSE uses DataDeletionCause's text, and ERROR_DETAIL is the class name plus "
            // - message" when one exists.
            val eventAttributes = mutableMapOf(
                MetricsAttributeName.EVENT_CATEGORY to "api",
                MetricsAttributeName.EVENT_CAUSE to DataDeletionCause.ACCESS_FAILED.toString(),
                MetricsAttributeName.ERROR_DETAIL to e.javaClass.simpleName + (if (e.message == null) "" else " - " + e.message)
            )
            MetricsEventBroadcaster.broadcastEvent("delete_secure_data", eventAttributes, offeringId, null)
            // Any failure along the way (I/O, class cast, HMAC mismatch or decryption) ends by
            // removing the v3 file, so the next load starts with an empty store.
            deleteData()
            return null
        }
    }

    @Deprecated("")
    private fun loadDatastoreV2(): DataStoreImpl? {
        try {
            if (!datastoreImplFileV2.exists()) {
                return null
            }
            val fis = FileInputStream(datastoreImplFileV2)
            val ois = BackwardCompatibleInputStream(fis)
            val data: DataStoreImpl = ois.readObject() as DataStoreImpl
            ois.close()
            // A v2 file without a salt cannot yield a key and is treated as no data; it is left on
            // disk.
            if (isByteArrayEmpty(data.salt)) {
                return null
            }
            val key = getDeviceDecryptionKeyAndUpdateCacheIfNeeded(data.salt!!, data.iterationCount)
            val hmac: ByteArray? = data.hmac
            val calculatedHmac: ByteArray =
                CryptoUtility.calculateHmacWithKey(key, deviceIdProvider.getDeviceId()!!.toByteArray(Charset.forName("UTF8")))
            if (!calculatedHmac.contentEquals(hmac)) {
                throw SecurityException("HMAC mismatch")
            }
            data.items = SerializationUtility.deserialize(
                CryptoUtility.decryptDataInCBC(
                    data.encryptedItemData, key, data.iv
                )
            ) as HashMap<String, Any?>
            return data
        } catch (e: Exception) {
            Logger.getInstance().log(e)

            Logger.getInstance().logError("Deleting ${datastoreImplFileV2.path}")
            val eventAttributes = mutableMapOf(
                MetricsAttributeName.EVENT_CATEGORY to "api",
                MetricsAttributeName.EVENT_CAUSE to DataDeletionCause.ACCESS_FAILED.toString(),
                MetricsAttributeName.ERROR_DETAIL to e.javaClass.simpleName + (if (e.message == null) "" else " - " + e.message)
            )
            MetricsEventBroadcaster.broadcastEvent("delete_secure_data", eventAttributes, offeringId, UserIdPseudonym.getUserIdPseudonym(authorizationClient))
            // On failure only the v2 file is deleted, and, unlike the v3 loader, no problem report
            // is sent.
            datastoreImplFileV2.delete()
            return null
        }
    }

    @Deprecated("")
    private fun loadLegacyDatastore(): Datastore? {
        try {
            if (!datastoreFileLegacy.exists()) {
                return null
            }
            val fis = FileInputStream(datastoreFileLegacy)
            val ois = BackwardCompatibleInputStream(fis)
            val data: Datastore = ois.readObject() as Datastore
            ois.close()
            if (isByteArrayEmpty(data.salt)) {
                return null
            }
            val key = getDeviceDecryptionKeyAndUpdateCacheIfNeeded(data.salt!!, data.iterationCount)
            val hmac: ByteArray? = data.hmac
            val calculatedHmac: ByteArray =
                CryptoUtility.calculateHmacWithKey(key, deviceIdProvider.getDeviceId()!!.toByteArray(Charset.forName("UTF8")))
            if (!calculatedHmac.contentEquals(hmac)) {
                throw SecurityException("HMAC mismatch")
            }
            data.items = SerializationUtility.deserialize(
                CryptoUtility.decryptDataInCBC(
                    data.encryptedItemData, key, data.iv
                )
            ) as HashMap<String, Any?>
            return data
        } catch (e: Exception) {
            Logger.getInstance().log(e)

            Logger.getInstance().logError("Deleting ${datastoreFileLegacy.path}")
            val eventAttributes = mutableMapOf(
                MetricsAttributeName.EVENT_CATEGORY to "api",
                MetricsAttributeName.EVENT_CAUSE to DataDeletionCause.ACCESS_FAILED.toString(),
                MetricsAttributeName.ERROR_DETAIL to e.javaClass.simpleName + (if (e.message == null) "" else " - " + e.message)
            )
            MetricsEventBroadcaster.broadcastEvent("delete_secure_data", eventAttributes, offeringId, UserIdPseudonym.getUserIdPseudonym(authorizationClient))
            datastoreFileLegacy.delete()
            return null
        }
    }

    // The derived key is cached and only regenerated when the salt or iteration count changes
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun getDeviceDecryptionKeyAndUpdateCacheIfNeeded(salt: ByteArray, iterationCount: Int): SecretKey? {
        // Rebuilt when nothing is cached, the salt bytes differ, or the count differs; loading the
        // same file twice reuses the key.
        if (deviceDecryptionKey == null
            || !deviceDecryptionKeySalt.contentEquals(salt)
            || deviceDecryptionKeyIterationCount != iterationCount
        ) {
            // The caller's array is stored without a copy, so the caller must not change it
            // afterwards.
            deviceDecryptionKeySalt = salt
            deviceDecryptionKeyIterationCount = iterationCount
            deviceDecryptionKey = CryptoUtility.generateAesKeyForPassword(
                deviceIdProvider.getDeviceId()!!.toCharArray(), salt, iterationCount)
        }
        return deviceDecryptionKey
    }

    @Throws(Exception::class)
    private fun obtainKeystoreProtectedAesKeyAndUpdateCacheIfNeeded(dataStore: DataStoreImpl): SecretKey? {
        if (keystoreProtectedAesKey == null && keyStore != null) {
            // Three cases follow: a wrapped key present is unwrapped through the KeyStore;
            // ciphertext present with no wrapped key means the data can never be decrypted;
            // neither present means a new key is generated.
            if (dataStore.encryptedPasswordlessAesKey != null) {
                keystoreProtectedAesKey = CryptoUtility.getPasswordlessAesKeyFromBytes(
                    CryptoUtility.decryptPasswordlessAesKey(dataStore.encryptedPasswordlessAesKey!!, keyStore!!))
            } else if (dataStore.encryptedItemData != null && dataStore.encryptedItemData!!.isNotEmpty()) {
                // Wipes every format and cached key before throwing, so no later call tries to
                // read that ciphertext again.
                deleteAllPossibleData()
                throw SecureDataException("Fatal error: unable to retrieve encryption key for persisted data!")
            } else {
                keystoreProtectedAesKey = CryptoUtility.generatePasswordlessAesKey()
            }
        }

        return this.keystoreProtectedAesKey
    }


    /**
     * Synchronized on this instance, so two migrations on the same object cannot interleave their
     * reads, saves and deletes.
     */
    @Synchronized
    private fun migrateData() {
        // Each step returns true only when it found data and saved it as v3, so the first
        // successful step ends the chain; false covers both no data and a failed save.
        var migrationSuccessfulOrNoDataFound = migrateDataFromLegacy()
        if (!migrationSuccessfulOrNoDataFound) {
            migrationSuccessfulOrNoDataFound = migrateDataFromV2()
        }
        if (!migrationSuccessfulOrNoDataFound) {
            migrationSuccessfulOrNoDataFound = migrateDataFromV3WithoutKeystore()
        }
        if (migrationSuccessfulOrNoDataFound) {
            //A migration succeeded, nothing more to do
        } else {
            Logger.getInstance().logInfo("No old data to migrate")
        }
    }

    private fun migrateDataFromLegacy(): Boolean {
        val datastore = loadLegacyDatastore()
        var migrationResult = false
        var exception: Exception? = null
        if (datastore != null) {
            Logger.getInstance().logInfo("Legacy data found - migrating to new format...")
            // Only the items move across; the new store has no key material yet, so saveDatastore
            // chooses the KeyStore or device-id path afresh.
            val convertedData = DataStoreImpl()
            convertedData.items = datastore.items
            try {
                Logger.getInstance().logInfo("Saving new format")
                saveDatastore(convertedData)
                // The legacy file is deleted only after the save succeeds, so a failed save leaves
                // cleanup to deleteAllPossibleData in the catch.
                datastoreFileLegacy.delete()
                Logger.getInstance().logInfo("Legacy data deleted")
                migrationResult = true
            } catch (ex: Exception) {
                exception = ex
                Logger.getInstance().log(ex)
                deleteAllPossibleData()
            }
            // Beaconed only when legacy data was found, on either success or failure.
            beaconMigration("datastore_legacy", "datastore_v3", migrationResult, exception)
        }
        return migrationResult
    }

    private fun migrateDataFromV2(): Boolean {
        val datastoreV2 = loadDatastoreV2()
        var migrationResult = false
        var exception: Exception? = null
        if (datastoreV2 != null) {
            Logger.getInstance().logInfo("DatastoreV2 (CBC) found - migrating to DatastoreV3 (GCM)...")
            val convertedData = DataStoreImpl()
            convertedData.items = datastoreV2.items
            try {
                Logger.getInstance().logInfo("Saving new format")
                saveDatastore(convertedData)
                // As with legacy data, the v2 file is removed only once the v3 copy is written.
                datastoreImplFileV2.delete()
                Logger.getInstance().logInfo("V2 data deleted")
                migrationResult = true
            } catch (ex: Exception) {
                exception = ex
                Logger.getInstance().log(ex)
                deleteAllPossibleData()
            }
            beaconMigration("datastore_v2", "datastore_v3", migrationResult, exception)
        }
        return migrationResult
    }

    private fun migrateDataFromV3WithoutKeystore(): Boolean {
        // Forced mode reads only device-id-keyed v3 data, so a store already using the KeyStore is
        // skipped.
        val datastoreV3 = loadDatastore(true)
        var migrationResult = false
        var exception: Exception? = null
        // If the KeyStore is not usable, the loaded data is left as it is and the step reports
        // false.
        if (datastoreV3 != null && canSupportKeystore()) {
            Logger.getInstance().logInfo("DatastoreV3 (using key with password) found in device with keystore capability - migrating to DatastoreV3 with passwordless key")
            val convertedData = DataStoreImpl()
            convertedData.items = datastoreV3.items
            try {
                // The old v3 file must be deleted first, because the save writes to the same path;
                // deleteData also drops any cached KeyStore key, so the save starts from a fresh
                // one.
                deleteData()
                Logger.getInstance().logInfo("V3 data (without keystore) deleted")
                Logger.getInstance().logInfo("Saving new format")
                saveDatastore(convertedData)
                migrationResult = true
            } catch (ex: Exception) {
                Logger.getInstance().log(ex)
                exception = ex
                deleteAllPossibleData()
            }
            beaconMigration("datastore_v3_no_keystore", "datastore_v3_with_keystore", migrationResult, exception)
        }
        return migrationResult
    }

    /**
     * Broadcasts a success or failure event naming the source and target formats, then logs a
     * matching line.
     */
    private fun beaconMigration(fromVersion: String, toVersion: String, migrationSuccessful: Boolean, ex: Exception?) {
        val eventAttributes = mutableMapOf(
            MetricsAttributeName.EVENT_CATEGORY to "dom",
            MetricsAttributeName.MIGRATION_FROM_VERSION to fromVersion,
            MetricsAttributeName.MIGRATION_TO_VERSION to toVersion,
            )

        val eventName = if (migrationSuccessful)
            "post_upgrade_data_migration_success"
        else {
            if(ex != null) {
                // Failure detail falls back from the localized message, to the plain message, to
                // "Error Occurred".
                eventAttributes[MetricsAttributeName.ERROR_DETAIL] = ex.localizedMessage ?: ex.message ?: "Error Occurred"
            }
            "post_upgrade_data_migration_failure"
        }
        MetricsEventBroadcaster.broadcastEvent(eventName, eventAttributes, offeringId, UserIdPseudonym.getUserIdPseudonym(authorizationClient))
        val message = if (migrationSuccessful) "Migration successful" else "Migration failed"
        Logger.getInstance().logInfo(message)
    }

    private fun isByteArrayEmpty(array: ByteArray?): Boolean {
        return array == null || array.isEmpty()
    }

    /**
     * Copies the source's items into this instance's store and saves it; returns false when either
     * load gives null, and save errors reach the caller.
     */
    fun transferDataFrom(sourceDataProtection: DataProtection): Boolean {
        val sourceDataStore = sourceDataProtection.loadDatastore()
        if (sourceDataStore != null){
            // This load returns an empty store when this instance has no file and its KeyStore is
            // still usable, so the transfer can proceed on a fresh destination.
            val destinationDataStore = loadDatastore()
            if (destinationDataStore != null){
                destinationDataStore.items = sourceDataStore.items
                saveDatastore(destinationDataStore)
                return true
            }
        }
        return false
    }
    /**
     * toString returns the readable text, here "Access Failed", which the load methods send as
     * EVENT_CAUSE.
     */
    enum class DataDeletionCause(private val text: String) {
        ACCESS_FAILED("Access Failed");
        override fun toString(): String {
            return text
        }
    }
}
