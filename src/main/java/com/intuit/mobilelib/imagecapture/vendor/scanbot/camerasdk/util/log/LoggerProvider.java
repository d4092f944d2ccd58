package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.util.log;

public class LoggerProvider {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
