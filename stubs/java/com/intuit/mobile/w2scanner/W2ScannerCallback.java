// Stand-in for the core detector SDK (capture part): a plain engine that finds nothing and reports so.
package com.intuit.mobile.w2scanner;

public interface W2ScannerCallback {
    void processW2Field(W2Field w2Field, int result);

    void onW2ScanningComplete(int result, String w2ScanningReport);
}
