package com.intuit.mobilelib.imagecapture.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.config.plugin.JsonOutFieldName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Makes capture configs: the defaults, or the defaults overwritten by the keys of a JSON string;
 * and writes a config out as JSON under its JsonOutFieldName names, leaving out the fields for
 * internal use only.
 */
public class ImageCaptureConfigFactory {

    /**
     * Thrown when a config JSON string cannot be read.
     */
    public static class ConfigJsonException extends Exception {
        public ConfigJsonException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The config with nothing but the defaults set by ImageCaptureConfig itself.
     */
    static class DefaultImageCaptureConfig extends ImageCaptureConfig {
    }

    private static final Gson GSON = new Gson();

    public static ImageCaptureConfig createDefaultImageCaptureConfig() {
        return new DefaultImageCaptureConfig();
    }

    public static ImageCaptureConfig createImageCaptureConfigFromJson(String json) throws ConfigJsonException {
        try {
            ImageCaptureConfig config = GSON.fromJson(json, DefaultImageCaptureConfig.class);
            if (config == null) {
                throw new ConfigJsonException("empty config json", null);
            }
            return config;
        } catch (JsonParseException e) {
            throw new ConfigJsonException("invalid config json", e);
        }
    }

    public static String toJson(ImageCaptureConfig config) {
        JsonObject json = new JsonObject();
        for (Class<?> type = config.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                JsonOutFieldName out = field.getAnnotation(JsonOutFieldName.class);
                if (out == null || out.isInternalUseOnly() || Modifier.isStatic(field.getModifiers()) || json.has(out.name())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    json.add(out.name(), GSON.toJsonTree(field.get(config)));
                } catch (IllegalAccessException e) {
                    // a field that cannot be read is left out
                }
            }
        }
        return json.toString();
    }
}
