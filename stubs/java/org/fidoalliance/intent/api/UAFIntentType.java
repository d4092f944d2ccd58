// Stand-in (fido part) for the FIDO UAF Android API intent types of the FIDO Alliance spec; no artifact is served.
package org.fidoalliance.intent.api;

public enum UAFIntentType {
    DISCOVER,
    DISCOVER_RESULT,
    CHECK_POLICY,
    CHECK_POLICY_RESULT,
    UAF_OPERATION,
    UAF_OPERATION_RESULT,
    UAF_OPERATION_COMPLETION_STATUS
}
