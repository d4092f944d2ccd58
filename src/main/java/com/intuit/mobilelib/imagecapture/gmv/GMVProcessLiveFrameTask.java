package com.intuit.mobilelib.imagecapture.gmv;

/**
 * A task that runs on live frames, at most once per delay: GMVTaskManager marks it not ready after
 * a run and ready again after getDelay() milliseconds.
 */
public abstract class GMVProcessLiveFrameTask extends GMVBaseTask {
    private final long delay;
    private volatile boolean ready = true;

    protected GMVProcessLiveFrameTask(int priority, long delay) {
        super(priority);
        this.delay = delay;
    }

    @Override
    public boolean isLiveFrame() {
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public long getDelay() {
        return delay;
    }
}
