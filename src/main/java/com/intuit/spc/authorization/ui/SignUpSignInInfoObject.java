/*
 * A mutable Serializable bag of user details, filled by setters during sign-in or sign-up and read
 * by later screens. It has no logic beyond plain get and set, and every field starts null or
 * false.
 */
package com.intuit.spc.authorization.ui;

import com.intuit.spc.authorization.ui.signup.SignUpConfiguration;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What is known of the user after sign-in or sign-up, handed on to the post sign-in screens.
 */
public class SignUpSignInInfoObject implements Serializable {
    /**
     * Fixed at 1 so that serialised instances keep deserialising while the set of fields stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Country and ArrayList are Serializable, which serialising this object requires of its
     * fields.
     */
    private SignUpConfiguration.SignUpFlowType signUpFlowType;
    private String accountRecoveryPhone;
    private Country country;
    private ArrayList<String> defaultPhoneCountryList;
    private String emailAddress;
    private boolean forcedPhoneVerification;
    private String postal;
    private String userIdPseudonym;
    private String username;

    public SignUpConfiguration.SignUpFlowType getSignUpFlowType() {
        return signUpFlowType;
    }

    public void setSignUpFlowType(SignUpConfiguration.SignUpFlowType signUpFlowType) {
        this.signUpFlowType = signUpFlowType;
    }

    public String getAccountRecoveryPhone() {
        return accountRecoveryPhone;
    }

    public void setAccountRecoveryPhone(String accountRecoveryPhone) {
        this.accountRecoveryPhone = accountRecoveryPhone;
    }

    public Country getCountry() {
        return country;
    }

    /**
     * Holds the Country object as given; countries are equal when their iso2 codes match.
     */
    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Returns the stored list itself, so any changes the caller makes show up in this object.
     */
    public ArrayList<String> getDefaultPhoneCountryList() {
        return defaultPhoneCountryList;
    }

    /**
     * Keeps the caller's list rather than a copy, and accepts null.
     */
    public void setDefaultPhoneCountryList(ArrayList<String> defaultPhoneCountryList) {
        this.defaultPhoneCountryList = defaultPhoneCountryList;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Uses a get prefix rather than is; Kotlin still exposes it as the forcedPhoneVerification
     * property.
     */
    public boolean getForcedPhoneVerification() {
        return forcedPhoneVerification;
    }

    public void setForcedPhoneVerification(boolean forcedPhoneVerification) {
        this.forcedPhoneVerification = forcedPhoneVerification;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getUserIdPseudonym() {
        return userIdPseudonym;
    }

    public void setUserIdPseudonym(String userIdPseudonym) {
        this.userIdPseudonym = userIdPseudonym;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
