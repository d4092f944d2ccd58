/*
 * Receives each batch of text blocks from a Mobile Vision detector, parses it into a Receipt on a
 * background thread through the shared ReceiptParser, and passes the result to an optional
 * listener.
 */
package com.intuit.mobilelib.imagecapture.receipt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

public class ReceiptOcrDetectorProcessor implements Detector.Processor<TextBlock> {

    private Context context;
    private OnReceiptProcessingCompleteListener onProcessingCompleteListener;

    public ReceiptOcrDetectorProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void receiveDetections(final Detector.Detections<TextBlock> detections) {
        // AsyncTask.execute queues the work on AsyncTask's serial background executor, so the
        // listener is called off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SparseArray<TextBlock> textBlockSparseArray = detections.getDetectedItems();
                ReceiptParser receiptParser = ReceiptParser.getReceiptParser(context);
                Receipt receipt = receiptParser.parse(textBlockSparseArray);
                // Read when the task runs; with no listener set, the parsed receipt is dropped.
                if (onProcessingCompleteListener != null) {
                    onProcessingCompleteListener.onProcessingComplete(receipt);
                }
            }
        });
    }

    @Override
    public void release() {

    }

    public void setOnProcessingCompleteListener(OnReceiptProcessingCompleteListener listener) {
        this.onProcessingCompleteListener = listener;
    }

}
