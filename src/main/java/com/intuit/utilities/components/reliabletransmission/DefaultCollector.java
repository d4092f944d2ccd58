/*
 * Hands out a batch of stored items while allowing only one batch to be out at a time. collect
 * returns an empty list without locking when partial batches are not allowed and the store holds
 * fewer items than the configured queue size. Otherwise it waits for the busy flag to clear, sets
 * it, and fetches up to that size.
 */
package com.intuit.utilities.components.reliabletransmission;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic functionality for collectors.
 *
 */
public class DefaultCollector implements Collector {

    /**
     * Once a non-empty batch is returned the flag stays true; it is cleared only through
     * setItemStoreGetAllItemsRunning(false), and later collect calls keep waiting until then.
     */
    private boolean isItemStoreGetAllItemsRunning = false;

    @Override
    public List<Item> collect(ItemStore itemStore, RTConfiguration configuration, boolean allowPartial) {

        if(!allowPartial && itemStore.getOverallItemCount()< configuration.getMaxItemQueueSize()){
            return new ArrayList<Item>();
        }


        synchronized (this) {

            while (isItemStoreGetAllItemsRunning()) {
                try {
                    // wait(100) releases the monitor and re-checks about every 100 ms, so clearing
                    // the flag through the setter is seen even without a notify.
                    wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            setItemStoreGetAllItemsRunning(true);

            List<Item> items =  itemStore.getAllItems(configuration.getMaxItemQueueSize());

            // An empty or null fetch releases the flag at once and wakes any waiting callers,
            // because no batch is outstanding.
            if(items == null || items.size() == 0){
                setItemStoreGetAllItemsRunning(false);
                notifyAll();
            }

            return items;

        }

    }


    public boolean isItemStoreGetAllItemsRunning() {
        return isItemStoreGetAllItemsRunning;
    }

    public void setItemStoreGetAllItemsRunning(boolean itemStoreGetAllItemsRunning) {
        isItemStoreGetAllItemsRunning = itemStoreGetAllItemsRunning;
    }
}
