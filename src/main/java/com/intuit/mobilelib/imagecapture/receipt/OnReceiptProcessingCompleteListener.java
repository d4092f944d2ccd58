package com.intuit.mobilelib.imagecapture.receipt;

/**
 * Called with the receipt parsed from one OCR pass.
 */
public interface OnReceiptProcessingCompleteListener {
    void onProcessingComplete(Receipt receipt);
}
