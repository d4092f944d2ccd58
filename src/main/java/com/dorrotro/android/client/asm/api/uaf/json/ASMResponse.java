/*
 * Gson shape of an ASM response. statusCode starts as the failure code, so a response whose
 * outcome is never set reports failure. getOutcome and setOutcome convert between that code and an
 * Outcome.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ASMResponse {
    @Expose public short statusCode = Outcome.FAILURE.getUafAsmStatusCode();
    @Expose public JsonObject responseData;
    @Expose public List<Extension> exts = new ArrayList<>();

    public Outcome getOutcome() {
        return Outcome.fromAsmStatusCode(statusCode);
    }

    public void setOutcome(Outcome outcome) {
        statusCode = outcome.getUafAsmStatusCode();
    }
}
