/*
 * Adapts an AppSDK2-based adapter to the FIDO client interface. Register and authenticate share
 * one routine: the adapter starts an operation, the transaction's init turns that into a request,
 * the adapter processes it while the prompt listener is told the prompt is shown and then
 * dismissed, and the transaction's finish takes the processed response. Each adapter response
 * passes through one check that returns the message on success and otherwise throws an exception
 * carrying the status and a localised message. Outcomes become Success, Cancel or Failure, and
 * register and authenticate failures also reach the supplied callback.
 */
package com.intuit.iip.fido.nnl

import android.content.Context
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.nnl.exception.NnlResultException
import com.intuit.iip.fido.nnl.transaction.INnlInitFinishTransaction
import com.intuit.iip.fido.nnl.transaction.INnlTransactionFactory
import com.intuit.spc.authorization.R
import com.dorrotro.android.client.appsdk.AppSDK2
import com.dorrotro.android.client.appsdk.ResultType
import com.dorrotro.android.client.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NnlFidoClient(
    private val context: Context,
    private val transactionFactory: INnlTransactionFactory,
    private val nnlAdapter: INnlAdapter,
    private val onAuthRegFailure: (Throwable) -> Unit,
) : IFidoClient {

    init {
        // Sends SDK log output to the app logger, ignoring priority: messages without a throwable
        // are logged as info, and those with one as an error plus the throwable itself.
        Logger.setLogger(object : Logger.ILogger {
            override fun println(priority: Int, tag: String, message: String) {
                com.intuit.spc.authorization.handshake.internal.Logger.getInstance()
                    .logInfo("NNL: $tag $message")
            }

            override fun println(priority: Int, tag: String, message: String, t: Throwable) {
                com.intuit.spc.authorization.handshake.internal.Logger.getInstance().logError("NNL: $tag $message")
                com.intuit.spc.authorization.handshake.internal.Logger.getInstance().log(t)
            }
        })
    }

    override suspend fun register(
        authenticator: FidoAuthenticatorType,
        promptListener: IFidoPromptListener
    ): FidoResult =
        regAuthOperation(
            AppSDK2.Operation.REG,
            transactionFactory.createRegTransaction(
                authenticator
            ),
            authenticator,
            promptListener
        )

    override suspend fun authenticate(
        authenticator: FidoAuthenticatorType,
        promptListener: IFidoPromptListener
    ): FidoResult =
        regAuthOperation(
            AppSDK2.Operation.AUTH,
            transactionFactory.createAuthTransaction(
                authenticator
            ),
            authenticator,
            promptListener
        )

    internal suspend fun regAuthOperation(
        operation: AppSDK2.Operation,
        transaction: INnlInitFinishTransaction,
        authenticator: FidoAuthenticatorType,
        promptListener: IFidoPromptListener
    ):FidoResult{
        // The whole sequence runs on the IO dispatcher, and runCatching turns any throw from the
        // adapter, the transaction or the listener into a failure for the fold below.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                // If initOperation finds a non-success status, it throws before transaction.init
                // is called.
                val initResponse = transaction.init(
                    initResponse = initOperation(
                        operation,
                        authenticator
                    )
                )

                // Both listener calls switch to the main dispatcher, so the listener runs there,
                // not on the IO thread.
                withContext(Dispatchers.Main) {
                    promptListener.promptShown()
                }

                val regResponse = processResponse(initResponse, authenticator)

                withContext(Dispatchers.Main) {
                    promptListener.promptDismissed()
                }

                transaction.finish(regResponse)
            }.fold(
                onSuccess = { FidoResult.Success },
                onFailure = {
                    when (it) {
                        is NnlResultException -> {
                            // Only CANCELED becomes Cancel. Cancel is not a Failure, so the
                            // failure callback does not see it.
                            when (it.resultType) {
                                ResultType.CANCELED -> FidoResult.Cancel
                                ResultType.USER_NOT_ENROLLED,
                                ResultType.KEY_DISAPPEARED_PERMANENTLY,
                                ResultType.NO_MATCH -> {
                                    // Deregister before reporting the failure
                                    deregister(null)
                                    FidoResult.Failure(it)
                                }

                                else -> FidoResult.Failure(it)
                            }
                        }

                        else -> FidoResult.Failure(it)
                    }
                }
            )
        }

        // Report failures to the supplied callback
        if (result is FidoResult.Failure) {
            // Runs only for Failure; Success and Cancel results skip the callback.
            onAuthRegFailure.invoke(result.throwable)
        }

        return result
    }

    /**
     * The authenticator may be null, as in the cleanup call from regAuthOperation. This method
     * never invokes onAuthRegFailure.
     */
    override suspend fun deregister(authenticator: FidoAuthenticatorType?): FidoResult =
        runCatching {
            withContext(Dispatchers.IO) {
                transactionFactory.createDeregTransaction(
                    authenticator
                )
                    .dereg(
                        initResponse = initOperation(AppSDK2.Operation.DELETE_REG, authenticator)
                    )
            }
        }.fold(
            onSuccess = { FidoResult.Success },
            onFailure = {
                when (it) {
                    is NnlResultException -> {
                        when (it.resultType) {
                            ResultType.CANCELED -> FidoResult.Cancel
                            else -> FidoResult.Failure(it)
                        }
                    }

                    else -> FidoResult.Failure(it)
                }
            }
        )

    override suspend fun deleteLocalRegistrations(): FidoResult =
        runCatching {
            // The adapter deletion runs first. If it throws, the local dereg transaction is
            // skipped and the error becomes a Failure; no status is mapped to Cancel here.
            withContext(Dispatchers.IO) {
                nnlAdapter.deleteLocalRegistrations()
                transactionFactory.createLocalDeregTransaction().dereg()
            }
        }.fold(
            onSuccess = { FidoResult.Success },
            onFailure = { FidoResult.Failure(it) }
        )

    /**
     * Returns the init message only when the adapter reports SUCCESS; any other status throws
     * NnlResultException through handleResponseData.
     */
    internal fun initOperation(
        operation: AppSDK2.Operation,
        authenticator: FidoAuthenticatorType?
    ): String =
        nnlAdapter.initOperation(operation)
            .let { handleResponseData(it, authenticator) }

    internal fun processResponse(
        response: String,
        authenticator: FidoAuthenticatorType
    ): String =
        nnlAdapter.processResponse(response)
            .let { handleResponseData(it, authenticator) }

    /**
     * Turns every non-success status into an exception carrying a user-facing message. For
     * example, a NO_MATCH status throws with the unexpected_error_try_again text; regAuthOperation
     * then deregisters and returns that exception as a Failure.
     */
    private fun handleResponseData(
        responseData: AppSDK2.ResponseData,
        authenticator: FidoAuthenticatorType?
    ): String =
        if (responseData.status == ResultType.SUCCESS) {
            responseData.message
        } else {
            val status = responseData.status
            val message = when (status) {
                ResultType.KEY_DISAPPEARED_PERMANENTLY -> context.getString(R.string.key_disappeared_permanently_generic_message)
                ResultType.NO_MATCH -> context.getString(R.string.unexpected_error_try_again)
                ResultType.USER_NOT_ENROLLED -> {
                    when (authenticator) {
                        FidoAuthenticatorType.BIOMETRIC -> context.getString(R.string.user_not_enrolled_biometric)
                        // A null authenticator, which only deregister can pass, uses the same
                        // screen lock text as SCREEN_LOCK.
                        FidoAuthenticatorType.SCREEN_LOCK, null -> context.getString(R.string.user_not_enrolled_screen_lock)
                    }
                }

                else -> status.getMessage(context)
            }

            // The original status travels with the exception so that callers can map it to Cancel
            // or trigger deregistration.
            throw NnlResultException(status, message)
        }
}
