package com.dorrotro.android.client.asm.sdk;

import com.dorrotro.android.client.asm.api.MatcherProtection;
import com.dorrotro.android.client.asm.api.UserVerification;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one authenticator to the ASM: display resources, verification methods, matcher class
 * and the AAIDs it offers.
 */
abstract public class IAuthenticatorDescriptor {

    /**
    * The transaction UI type
    */
    public enum TransactionUI {
        None,       //No transaction UI
        Default,    //Build in transaction UI
        Custom      //Custom transaction UI, has user function hook
    }
    
    /********************************* Each Authenticator must implement the following items ********************************/
    
    /**
    * Returns the authenticator's icon resource (e.g. R.drawable.xxx)
    */ 
    abstract public int getIcon();
    
    /**
    * Returns an integer value with a string for the authenticator (e.g. R.string.xxx)
    */   
    abstract public int getTitle();
    
    /**
    * Returns an integer value that represents the authenticator's description string (e.g., R.string.xxx)
    */ 
    abstract public int getDescription();
    
    /**
    * Returns the supported UVC value.
    */ 
    abstract public EnumSet<UserVerification> getUserVerification();
    
    /**
    * Returns the matcher implementation class
    */     
    abstract public Class<? extends IMatcher> getMatcherClass();
    
    /**
     * Returns the Authenticator Selector if the Authenticator supports AAID selection
     */    
    abstract public Class<? extends IAKSelector> getAuthenticatorSelectorClass();
            
    /**
     * Defaults to false; an authenticator overriding this to true should also supply extension
     * processors.
     */
    public boolean isAKManagedMatcher() {
        return false;
    }

    /**
     * Keyed by AAID string; subclasses fill it and getAAIDInfo hands out this same mutable map.
     */
    public final Map<String, AAIDInfo> mAAIDInfoList = new HashMap<String, AAIDInfo>();

    /*
    * The authenticator may return multiple AAIDs, each AAID represents different capabilities 
    * of this authenticator. 
    */
    public Map<String, AAIDInfo> getAAIDInfo() { return mAAIDInfoList; }
    
    /***************************************** the following items are optional *******************************************/
    
    /**
    * Returns the matcher protection type
    * Default implementation returns software protection
    */
    public MatcherProtection getMatcherProtection(){
        return MatcherProtection.MATCHER_PROTECTION_SOFTWARE;
    }
    
    /**
    * Returns the transaction UI type
    * default implementation returns Default
    * (else the Authenticator must have a custom UI in the launched activity)
    */
    public TransactionUI getTransactionUIType(){
        return TransactionUI.Default;
    };
    
    // If the authenticator supports AKManaged, return the register and deregister extension processor names
    public ArrayList<String> getExtensionProcessors() {
        // Null, not an empty list, means no extension processors.
        return null;
    }
    
    public boolean hasSettings() {
        return false;
    }
    
    public static class AAIDInfo {
        public String aaid;         // AAID
        public String label;        // The customized label of this AAID
    }
}
