/*
 * Guards the SKU wrapper list and the priority code with one ReentrantLock, so reads and writes
 * from PricingManager's IO coroutine and from other threads are serialized, and each action lambda
 * runs while the lock is held.
 */
package ca.selviza.turbotaxuniversal.utils

import ca.selviza.turbotaxuniversal.models.PluSkuWrapper
import java.util.concurrent.locks.ReentrantLock

class PricingStore {
    private val priceLock = ReentrantLock()
    var priorityCode: String? = null
        set(value) {
            try {
                priceLock.lock()
                field = value
            } finally {
                priceLock.unlock()
            }
        }

    private val skuWrappers = ArrayList<PluSkuWrapper>()

    /**
     * action receives the live list; the lock is released when it returns, so the list should not
     * be kept or used after that.
     */
    fun <T> doWithSkuWrappers(action: (ArrayList<PluSkuWrapper>) -> T): T {
        try {
            priceLock.lock()
            return action(skuWrappers)
        } finally {
            priceLock.unlock()
        }
    }

    fun <T> doWithPriorityCode(action: (String?) -> T): T {
        try {
            priceLock.lock()
            return action(priorityCode)
        } finally {
            priceLock.unlock()
        }
    }
}
