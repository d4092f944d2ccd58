package com.intuit.mobilelib.imagecapture.config.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a config field in the JSON written by ImageCaptureConfigFactory.toJson; fields marked for
 * internal use only are left out of that JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonOutFieldName {
    String name();
    boolean isInternalUseOnly() default true;
}
