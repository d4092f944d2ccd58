/*
 * Writes paired request and response lines at verbose level, so each call into the Uaf, Asm or
 * Authnr layers can be matched to its reply. init reads the enabled flag from AppSDKConfig; until
 * init runs, the flag is false and nothing is logged. Each request method builds an id from the
 * module, the method name and a shared counter, logs the request under a tag built from that id,
 * and returns the id. The caller then passes that id to logResponse for the reply.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.util.Base64;

import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Conformance test logging.
 * If enabled, the log*Request() methods generate a request ID string for the given module
 * and method, containing a request sequence number, and log the request under it.
 * logResponse() logs the response marked with that request ID.
 * If disabled the request methods return null and nothing is logged.
 */
@SuppressWarnings("WeakerAccess")
public final class ConformanceTest
{
    public static final String TAG = ConformanceTest.class.getSimpleName();

    private enum Module
    {
        Uaf,
        Asm,
        Authnr
    }

    private enum MessageType
    {
        Req,
        Resp
    }

    /**
     * Command codes that have a readable name here; any other code is written in hex by
     * logAuthnrRequest.
     */
    public static final Map<Short, String> commandNames = new HashMap<Short, String>();

    /**
     * Seeded with the current time in milliseconds, so ids from separate runs are unlikely to
     * overlap. incrementAndGet gives each request its own value even across threads.
     */
    public static final AtomicLong requestCounter = new AtomicLong(System.currentTimeMillis());

    public static boolean enabled;

    static
    {
        commandNames.put(TLVCommandEncoder.TAG_UAFV1_GETINFO_CMD, "GetInfo");
        commandNames.put(TLVCommandEncoder.TAG_UAFV1_REGISTER_CMD, "Register");
        commandNames.put(TLVCommandEncoder.TAG_UAFV1_SIGN_CMD, "Sign");
        commandNames.put(TLVCommandEncoder.TAG_UAFV1_DEREGISTER_CMD, "Deregister");
        commandNames.put((short) 13318, "Settings");
        commandNames.put((short) 13319, "Manage");
        commandNames.put((short) 13320, "AddAuthnr");
    }

    /**
     * Example: the id "Asm.Register.1a" with Req gives the tag
     * "ConformanceTest.Asm.Register.1a.Req".
     */
    public static String formatLogTag(String id, MessageType messageType)
    {
        return String.format("%s.%s.%s", TAG, id, messageType);
    }

    public static String createRequestId(Module module, String method)
    {
        // The counter is written in lowercase hex, so a counter value of 26 gives
        // "Asm.Register.1a".
        return String.format("%s.%s.%x", module, method, requestCounter.incrementAndGet());
    }

    public static void init(Context context)
    {
        // Calls made before this one see the default value, false.
        enabled = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.conformanceTestEnabled).getAsBoolean();
    }

    public static String logAsmRequest(String method, String message)
    {
        if (ConformanceTest.enabled)
        {
            String id = createRequestId(Module.Asm, method);
            Logger.v(formatLogTag(id, MessageType.Req), message);
            return id;
        }
        return null;
    }

    public static String logAuthnrRequest(short command, byte[] params)
    {
        if (ConformanceTest.enabled)
        {
            String methodName = commandNames.get(command);
            if (methodName == null)
                methodName = String.format("%04x", command);
            String id = createRequestId(Module.Authnr, methodName);
            // The bytes are logged as URL-safe Base64 with no padding and no line breaks, so they
            // fit on one log line.
            Logger.v(formatLogTag(id, MessageType.Req), Base64.encodeToString(params, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
            return id;
        }
        return null;
    }

    public static void logResponse(String id, String message)
    {
        if (ConformanceTest.enabled)
            Logger.v(formatLogTag(id, MessageType.Resp), message);
    }

    public static void logResponse(String id, byte[] message)
    {
        // Encodes even when logging is disabled; the string overload then decides whether to log.
        logResponse(id, Base64.encodeToString(message, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
    }

    public static String logUafRequest(String method, String message)
    {
        if (ConformanceTest.enabled)
        {
            String id = createRequestId(Module.Uaf, method);
            Logger.v(formatLogTag(id, MessageType.Req), message);
            return id;
        }
        return null;
    }
}
