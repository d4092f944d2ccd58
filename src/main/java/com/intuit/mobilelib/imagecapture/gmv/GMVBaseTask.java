package com.intuit.mobilelib.imagecapture.gmv;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;

/**
 * One OCR job run by GMVTaskManager on the text blocks of a frame; higher priority runs first.
 */
public abstract class GMVBaseTask {
    private final int priority;

    protected GMVBaseTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * @return true for a task that runs on live camera frames again and again
     */
    public boolean isLiveFrame() {
        return false;
    }

    /**
     * @return true when the task found what it looks for in these text blocks (read at the given
     * rotation index, on the given attempt)
     */
    public abstract boolean execute(Context context, SparseArray<TextBlock> textBlocks, int rotation, int attempts);
}
