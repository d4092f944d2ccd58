/*
 * Gzip-compresses a byte array entirely in memory. It returns null for null input, and any failure
 * while writing or closing propagates as an IOException.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Default compressor implementation using gzip
 */
public class GZIPCompressor implements Compressor {
    @Override
    public byte[] compress(byte[] data) throws IOException {
        GZIPOutputStream gzipOutputStream = null;
        if (data == null) {
            Log.d("ReliableTransmission","Data cannot be null");
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length);
        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(data);
        } finally {
            // Closing the gzip stream finishes deflation and writes the gzip trailer, so the
            // buffer's bytes are read only after this.
            gzipOutputStream.close();
            byteArrayOutputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }
}
