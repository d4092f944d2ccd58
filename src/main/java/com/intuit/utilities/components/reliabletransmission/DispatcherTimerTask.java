/*
 * Timer task that drains its item queue on each run, calling drain(true).
 */
package com.intuit.utilities.components.reliabletransmission;

import android.util.Log;

import java.util.TimerTask;

/**
 * Timer task that sends the items in the item queue.
 *
 */
public class DispatcherTimerTask extends TimerTask {

    private ItemQueue itemQueue;



    public DispatcherTimerTask(ItemQueue itemQueue) {

        this.itemQueue = itemQueue;
    }

    @Override
    public void run() {
        sendItemsInQueue();
    }

    protected void sendItemsInQueue(){
        try {
            itemQueue.drain(true);
        }catch (Exception e){
            // Exceptions are logged and swallowed, because an uncaught exception in a TimerTask
            // cancels its Timer and stops all later runs.
            Log.d(Constants.TAG,Log.getStackTraceString(e));
        }
    }
}
