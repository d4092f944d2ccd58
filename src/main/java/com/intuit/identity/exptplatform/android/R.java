package com.intuit.identity.exptplatform.android;

public final class R {
    
    private R() {
    
    }
    
}
