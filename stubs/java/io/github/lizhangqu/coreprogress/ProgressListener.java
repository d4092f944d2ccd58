// Stand-in for CoreProgress's ProgressListener (documents part): told how far a request body has been written.
package io.github.lizhangqu.coreprogress;

public abstract class ProgressListener {
    /**
     * @param numBytes bytes written so far
     * @param totalBytes all bytes of the body (-1 when unknown)
     * @param percent numBytes / totalBytes, from 0 to 1
     * @param speed bytes per second since the body started to be written
     */
    public abstract void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);
}
