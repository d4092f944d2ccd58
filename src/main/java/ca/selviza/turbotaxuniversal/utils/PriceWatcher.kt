package ca.selviza.turbotaxuniversal.utils

/**
 * Notified when a price fetch starts and when it finishes.
 */
interface PriceWatcher {


     fun onFetchStarted()

    /**
     * Called when the price fetch finishes.
     */
     fun onFetchFinished()
}
