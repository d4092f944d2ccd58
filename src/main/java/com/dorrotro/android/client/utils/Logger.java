/*
 * Routes log calls through a replaceable ILogger, by default one that writes to Android's Log,
 * behind a global enabled switch. The d, e, i, v and w helpers each pick a priority and call one
 * of the two log methods. Those methods drop the message when logging is disabled or no logger is
 * set. setLogEnabled and setLogger return the previous value so a caller can restore it.
 * startTimer and endTimer share the timers map to log the time elapsed between them.
 */
package com.dorrotro.android.client.utils;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("WeakerAccess")
public final class Logger
{
    public static final String TAG_CONFIG_REPORTER = "ConfigReporter";

    public interface ILogger
    {
        void println(int priority, String tag, String msg);
        void println(int priority, String tag, String msg, Throwable t);
    }

    private static class SystemLogger implements ILogger
    {
        // Log.println truncates long messages, so they are written in chunks
        @Override
        public void println(int priority, String tag, String msg)
        {
            // Messages up to 4000 characters go out in one call; longer ones go out as consecutive
            // pieces of at most 4000 characters. For example, 9000 characters print as 4000, 4000
            // and 1000.
            int maxLength = 4000;
            int remainingLength = msg.length();
            int offset = 0;
            if (remainingLength <= maxLength) Log.println(priority, tag, msg);
            else
                do
                {
                    int nextLength = Math.min(remainingLength, maxLength);
                    remainingLength -= nextLength;
                    Log.println(priority, tag, msg.substring(offset, offset + nextLength));
                    offset += nextLength;
                } while (remainingLength > 0);
        }

        @Override
        public void println(int priority, String tag, String msg, Throwable t)
        {
            // Only errors go to Log.e together with the throwable. Other priorities append the
            // throwable's toString to the message and pass through the chunking above.
            if (priority == Log.ERROR) Log.e(tag, msg, t);
            else println(priority, tag, msg + ": " + t);
        }
    }

    /**
     * Start times are System.currentTimeMillis cut to int, keyed by tag joined directly to msg.
     */
    public static final Map<String, Integer> timers = new TreeMap<String, Integer>();
    public static ILogger logger = new SystemLogger();
    public static boolean enabled = true;

    public static void log(int priority, String tag, String msg)
    {
        if (Logger.enabled && Logger.logger != null) Logger.logger.println(priority, tag, msg);
    }

    public static void d(String tag, String msg)
    {
        log(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg)
    {
        log(Log.ERROR, tag, msg);
    }

    public static void endTimer(String tag, String msg)
    {
        // Plain concatenation means tag "A" with msg "Bc" and tag "AB" with msg "c" share one
        // timer.
        String key = tag + msg;
        if (timers.containsKey(key))
        {
            // Both times are cut to int the same way, so int subtraction gives the right
            // difference as long as the gap stays under 2^31 milliseconds.
            int diffTime = (int) System.currentTimeMillis() - timers.get(key);
            // Removing the key lets the same tag and message be timed again.
            timers.remove(key);
            i(tag, "End of \"" + msg + "\" timer. Run in " + diffTime + " millisecond(s)");
        }
        else
        {
            w(tag, "There is no \"" + msg + "\" timer running.");
        }
    }

    public static void i(String tag, String msg)
    {
        log(Log.INFO, tag, msg);
    }

    public static boolean setLogEnabled(boolean enabled)
    {
        boolean value = Logger.enabled;
        Logger.enabled = enabled;
        return value;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static ILogger setLogger(ILogger logger)
    {
        ILogger value = Logger.logger;
        Logger.logger = logger;
        return value;
    }

    public static void startTimer(String tag, String msg)
    {
        String key = tag + msg;
        // A second start for a running key keeps the first start time and only warns.
        if (!timers.containsKey(key))
        {
            timers.put(key, (int) System.currentTimeMillis());
            i(tag, "\"" + msg + "\" timer started.");
        }
        else
        {
            w(tag, "\"" + msg + "\" timer is already running.");
        }
    }

    public static void v(String tag, String msg)
    {
        log(Log.VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg)
    {
        log(Log.WARN, tag, msg);
    }

    public static void d(String tag, String msg, Throwable t)
    {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t)
    {
        log(Log.ERROR, tag, msg, t);
    }

    public static void i(String tag, String msg, Throwable t)
    {
        log(Log.INFO, tag, msg, t);
    }

    public static void v(String tag, String msg, Throwable t)
    {
        log(Log.VERBOSE, tag, msg, t);
    }

    public static void w(String tag, String msg, Throwable t)
    {
        log(Log.WARN, tag, msg, t);
    }

    public static void log(int priority, String tag, String msg, Throwable t)
    {
        if (Logger.enabled && Logger.logger != null) Logger.logger.println(priority, tag, msg, t);
    }
}
