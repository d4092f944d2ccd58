/*
 * Lists the supported protocols; UAF is the only constant.
 */
package com.dorrotro.android.client.asm.sdk;

public enum ProtocolType {
    UAF;
}
