package com.dorrotro.android.client.appsdk;

/**
 * Extension carried in the SDK message; the same fields as the ASM extension.
 */
public class Extension extends com.dorrotro.android.client.asm.api.uaf.json.Extension {
}
