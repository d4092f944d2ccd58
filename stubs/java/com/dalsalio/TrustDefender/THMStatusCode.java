// Stand-in for the device risk-profiling SDK (TrustDefender) status codes; sign-in part.
package com.dalsalio.TrustDefender;

public enum THMStatusCode {
    THM_OK,
    THM_NOT_YET,
    THM_Connection_Error,
    THM_Internal_Error
}
