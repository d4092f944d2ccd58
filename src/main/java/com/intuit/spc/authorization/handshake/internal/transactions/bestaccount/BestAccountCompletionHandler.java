/*
 * Callback that receives the best-account result or an error once the check completes.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.bestaccount;

public interface BestAccountCompletionHandler {
    void bestAccountCheckCompleted(BestAccountResponse response, Exception error);
}
