/*
 * Carries the origin, TLS data and check-policy-only flag of a web request, and builds the
 * JavaScript text from raw resources. getFidoJS reads the raw resources "mfacsdk" and
 * "injectedfido" through readRawFile and joins them with a newline. It returns whichever one
 * exists alone, or null when neither can be read. setOrigin normalises a page URL before storing
 * it.
 */
package com.dorrotro.android.client.appsdk.common;

import android.content.Context;
import android.content.res.Resources;

import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public class WebRequestParams {

    public static final String logTag = "WebRequestParams";

    public String origin = null;
    public String tlsData = null;

    public boolean checkPolicyOnly = false;

    static public String getFidoJS(Context ctx) {
        String fidoJS = null;
        String mfacsdkJS = readRawFile(ctx, "mfacsdk");
        if (mfacsdkJS != null) {
            fidoJS = mfacsdkJS + "\n";
        }

        String injectedJS = readRawFile(ctx, "injectedfido");
        if (injectedJS != null) {
            if (fidoJS != null) {
                fidoJS += injectedJS;
            } else {
                fidoJS = injectedJS;
            }
        }
        return fidoJS;
    }

    /**
     * Looks up the raw resource by name at run time. A missing name yields id 0, which makes
     * openRawResource throw; that is caught and logged, so the method returns null.
     */
    static public String readRawFile(Context ctx, String fileName) {
        InputStream inputStream = null;
        String result = null;

        try {
            Resources resources = ctx.getResources();
            int id = resources.getIdentifier(fileName,
                    "raw", ctx.getPackageName());
            inputStream = resources.openRawResource(id);

            // Reads only as many bytes as available() reports, in a single read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            result = new String(buffer, Charsets.utf8Charset);
        } catch (Exception ex) {
            Logger.e(logTag, "Error reading " + fileName + " file", ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Logger.e(logTag, "Error reading " + fileName + " file", ex);
                // A failure to close discards even a completed read, so the caller sees null.
                result = null;
            }
        }
        return result;
    }

    public boolean getCheckPolicyOnly() {
        return checkPolicyOnly;
    }

    public String getOrigin() {
        return origin;
    }

    public String getTlsData() {
        return tlsData;
    }

    public void setCheckPolicyOnly(boolean checkPolicyOnly) {
        this.checkPolicyOnly = checkPolicyOnly;
    }

    // Drops the query and keeps the URL up to and including its last '/'
    public void setOrigin(String origin) {
        // For example, "a/b/c?x=1" first becomes "a/b/c" and then "a/b/", while "page?x" has no
        // slash and stays "page". A null argument throws at indexOf.
        int qPos = origin.indexOf('?');
        if (-1 != qPos) {
            origin = origin.substring(0, qPos);
        }

        int slashPos = origin.lastIndexOf('/');
        if (-1 != slashPos) {
            origin = origin.substring(0, slashPos + 1);
        }

        this.origin = origin;
    }

    public void setTlsData(String tlsData) {
        this.tlsData = tlsData;
    }
}
