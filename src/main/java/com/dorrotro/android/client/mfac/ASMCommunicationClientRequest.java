package com.dorrotro.android.client.mfac;

/**
 * ASM request JSON sent to a bound ASM service.
 */
public class ASMCommunicationClientRequest {
    /**
     * The whole ASM request as one JSON string.
     */
    public String sRequest;
}
