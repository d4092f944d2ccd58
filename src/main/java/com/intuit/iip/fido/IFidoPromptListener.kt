package com.intuit.iip.fido

/**
 * Told when the authenticator prompt (biometric or screen lock) is shown and when it is gone.
 */
interface IFidoPromptListener {
    fun promptShown()

    /**
     * Pairs with promptShown; the prompt is no longer on screen.
     */
    fun promptDismissed()
}
