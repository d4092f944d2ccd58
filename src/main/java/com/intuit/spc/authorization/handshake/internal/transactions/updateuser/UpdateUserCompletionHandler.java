/*
 * Callback for an asynchronous user update, with the error as its only argument.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.updateuser;

public interface UpdateUserCompletionHandler {
    void updateUserAsyncCompleted(Exception error);
}
