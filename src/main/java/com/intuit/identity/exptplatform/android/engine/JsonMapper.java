/*
 * Lazily creates one Jackson ObjectMapper and hands every caller that same instance.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapper {

    private static ObjectMapper mapper_;

    public static ObjectMapper getJacksonMapperInstance() {
        if (mapper_ == null) {
            mapper_ = new ObjectMapper();
            // Unknown enum names map to the enum's marked default during deserialization rather
            // than failing.
            mapper_.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        }

        return mapper_;
    }
}
