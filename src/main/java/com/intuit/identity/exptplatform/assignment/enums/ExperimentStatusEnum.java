package com.intuit.identity.exptplatform.assignment.enums;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * State of an experiment; only RUNNING experiments assign. Unknown states read as UNKNOWN.
 */
public enum ExperimentStatusEnum {
    RUNNING,
    PAUSED,
    COMPLETED,
    /**
     * Jackson's fallback for unknown names, used only with
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE enabled.
     */
    @JsonEnumDefaultValue
    UNKNOWN
}
