package com.intuit.spc.authorization.handshake.internal.security

import android.content.Context

import com.intuit.spc.authorization.handshake.internal.DataProtection
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

// ========================================================================================
//  DataStoreAccess
// ========================================================================================
//region DataStoreAccess
/**
 * Provides transactional access to a protected data storage.
 *
 * @property dataProtection Data protection configuration that determines the underlying security mechanism
 */
open class DataStoreAccess<T: DataStoreTransaction>(
    context: Context,
    private val dataProtection: DataProtection,
    private val transactionFactory: DataStoreTransactionFactory<T>
) : CoroutineScope {
    /**
     * A single thread runs every launch and async body here in submission order, so the setup
     * below finishes before any later transaction touches dataProtection or cachedItems.
     */
    override val coroutineContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /** The single thread transactions run on (set by its first task). */
    @Volatile
    private var transactionThread: Thread? = null

    /** True on the transaction thread, where a blocking transaction would wait on itself. */
    val isOnTransactionThread: Boolean
        get() = Thread.currentThread() == transactionThread

    init {
        launch {
            transactionThread = Thread.currentThread()
            try {
                val dir = context.getDir("Authorization", Context.MODE_PRIVATE)
                dataProtection.initialize(dir)
            } catch (e: Throwable) {
                // Setup failures are only logged; later loads then fail inside transactionAsync
                // and surface as SecureDataException.
                Logger.getInstance().log(e)
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    //  Management
    // ----------------------------------------------------------------------------------------

    /**
     * Deletes all data in storage maintained by this [DataStoreAccess].
     */
    fun deleteAllDataAsync() = launch {
        try {
            // The cache is cleared before deleting, so even a failed delete forces the next
            // transaction to reload from storage.
            cachedItems = null
            dataProtection.deleteData()
        } catch (e: Throwable) {
            Logger.getInstance().log(e)
        }
    }

    /**
     * Transfers the data between secure storage mechanisms.
     *
     * @param sourceSecureData Secure data storage that will serve as the source to transfer to this storage
     */
    fun transferDataFromAsync(sourceSecureData: DataStoreAccess<T>) = sourceSecureData.async {
        // The job runs in the source scope, but the body switches to this store's thread, so the
        // cache reset happens where this store's transactions run.
        withContext(this@DataStoreAccess.coroutineContext) {
            if (dataProtection.transferDataFrom(sourceSecureData.dataProtection)) {
                cachedItems = null
            } else {
                throw IntuitAuthorizationException("Session transfer was unsuccessful.")
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    //  Transaction
    // ----------------------------------------------------------------------------------------

    private var cachedItems: Map<String, Any?>? = null

    /**
     * Blocks the caller until the transaction thread finishes; calling this from inside a
     * transaction would wait on the same single thread.
     */
    fun <R> transactionBlocking(actions: T.() -> R) = runBlocking {
        transactionAsync(actions).await()
    }

    /**
     * Actions run against the cached item map; storage is reloaded only when nothing is cached
     * yet.
     */
    fun <R> transactionAsync(actions: T.() -> R) = async {
        try {
            if (cachedItems == null) {
                val datastore = dataProtection.loadDatastore()
                cachedItems = datastore?.items ?: throw Exception("Failed to load datastore for cache")
            }

            val transaction = transactionFactory.createTransaction(cachedItems!!)
            val result = actions(transaction)

            if (transaction.wasDataModified) {
                // The datastore is loaded fresh before saving, so only its items are replaced with
                // the transaction data and other stored state is kept.
                val datastore = dataProtection.loadDatastore()
                    ?: throw Exception("Failed to load datastore before save")
                datastore.items = transaction.data
                dataProtection.saveDatastore(datastore)
                // The cache is updated only after a successful save; if saving throws, the cache
                // keeps the previous items.
                cachedItems = transaction.data
            }

            result
        } catch (e: Throwable) {
            Logger.getInstance().log(e)
            throw SecureDataException(e.message, e)
        }
    }
}
//endregion
