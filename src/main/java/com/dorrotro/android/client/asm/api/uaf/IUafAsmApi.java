package com.dorrotro.android.client.asm.api.uaf;

import android.app.Activity;

/**
 * ASM entry point: takes an ASM request JSON and returns the ASM response JSON. The third argument
 * identifies the caller (its package name).
 */
public interface IUafAsmApi {
    String process(String asmRequest, Activity caller, String facetId);
}
