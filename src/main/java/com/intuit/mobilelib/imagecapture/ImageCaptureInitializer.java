/*
 * Static entry point for the image-capture module. initialize sets up the Scanbot SDK, builds the
 * shared CompositionRoot and starts the core module; later calls read that root and the active
 * configuration from static fields. initialize must run before getCompositionRoot or
 * getImageCaptureFileManager, since the root is null until then. The active configuration starts
 * as a lazily created default and is replaced by either setConfig overload, which also runs W2
 * scanner setup when the new config enables W2 template detection.
 */
package com.intuit.mobilelib.imagecapture;

import android.app.Application;
import android.content.Context;

import com.intuit.mobile.imagecapture.CoreInitializer;
import com.intuit.mobile.w2scanner.W2ScannerIntializer;
import com.intuit.mobilelib.imagecapture.common.ImageCaptureFileManager;
import com.intuit.mobilelib.imagecapture.common.root.CompositionRoot;
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ScanbotSDKInitializer;

public class ImageCaptureInitializer {
    private static CompositionRoot mCompositionRoot;
    private static ImageCaptureConfig currentConfig;

    public static CompositionRoot getCompositionRoot() {
        return mCompositionRoot;
    }

    /**
     * Builds a fresh default on each call and leaves the active configuration untouched.
     */
    public static ImageCaptureConfig getDefaultConfig() {
        return ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
    }

    public static ImageCaptureConfig getImageCaptureConfig() {
        // The default is created on first use and kept, so later calls return the same object
        // until setConfig replaces it.
        if (currentConfig == null) {
            currentConfig = ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
        }
        return currentConfig;
    }

    public static ImageCaptureFileManager getImageCaptureFileManager() {
        // A new manager is made on each call; it dereferences the root, so calling before
        // initialize throws NullPointerException.
        return new ImageCaptureFileManager(mCompositionRoot.getBatchImagesContentManager());
    }

    public static void initialize(Application application) {
        ScanbotSDKInitializer scanbotSDKInitializer = new ScanbotSDKInitializer();
        scanbotSDKInitializer.initialize(application);

        mCompositionRoot = new CompositionRoot(application);

        CoreInitializer.init(application.getApplicationContext());
    }

    /**
     * set the module configuration
     *
     * @param config new module configuration
     */
    public static void setConfig(Context ctx, ImageCaptureConfig config) {

        // A null config keeps the current one. The copied flag lives on the config object, so a
        // newly supplied config whose flag is false runs W2ScannerIntializer.init again.
        if (null != config) {
            currentConfig = config;

            if( config.isW2TemplateDetectionEnabled() && !currentConfig.wasW2DataCopied() ) {
                W2ScannerIntializer.init(ctx);
                currentConfig.setW2DataCopied(true);
            }
        }
    }

    /**
     * set the module configuration
     *
     * @param configJson json representing new module configuration
     */
    public static void setConfig(Context ctx, String configJson) {
        if (null != configJson) {
            ImageCaptureConfig config = null;
            try {
                // A parse failure only prints the stack trace; config stays null and the active
                // configuration is kept.
                config = ImageCaptureConfigFactory.createImageCaptureConfigFromJson(configJson);
            } catch (ImageCaptureConfigFactory.ConfigJsonException e) {
                e.printStackTrace();
            }

            if(null != config) {
                currentConfig = config;

                if( currentConfig.isW2TemplateDetectionEnabled() && !currentConfig.wasW2DataCopied() ) {
                    W2ScannerIntializer.init(ctx);
                    currentConfig.setW2DataCopied(true);
                }
            }
        }
    }
}
