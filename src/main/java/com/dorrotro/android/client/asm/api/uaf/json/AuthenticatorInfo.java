/*
 * Gson shape of one authenticator entry in a GetInfo result. The numeric fields hold UAF registry
 * values. userVerification is a long, which is wide enough for a mask such as
 * UserVerification.getUafValue builds. shallowCopy gives a second entry that differs in its scalar
 * fields but not in its lists, and toString gives a compact summary for logs.
 */
package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * UAF ASM AuthenticatorInfo.
 */
public class AuthenticatorInfo {
    @Expose public short authenticatorIndex;
    @Expose public List<Version> asmVersions;
    @Expose public boolean isUserEnrolled;
    @Expose public boolean hasSettings;
    @Expose public String aaid;
    @Expose public String assertionScheme;
    @Expose public short authenticationAlgorithm;
    @Expose public List<Short> attestationTypes;
    @Expose public long userVerification;
    @Expose public short keyProtection;
    @Expose public short matcherProtection;
    @Expose public long attachmentHint;
    @Expose public boolean isSecondFactorOnly;
    @Expose public boolean isRoamingAuthenticator;
    @Expose public List<String> supportedExtensionIDs;
    @Expose public short tcDisplay;
    @Expose public String tcDisplayContentType;
    @Expose public List<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
    @Expose public String title;
    @Expose public String description;
    @Expose public String icon;

    /**
     * Copies the fields; lists are shared with this instance.
     */
    public AuthenticatorInfo shallowCopy() {
        // Every field is assigned by hand, so a field added to the class must also be added here,
        // or the copy keeps that field's default value.
        AuthenticatorInfo c = new AuthenticatorInfo();
        c.authenticatorIndex = authenticatorIndex;
        // For example, adding an entry to c.supportedExtensionIDs also adds it to this instance's
        // list. To change a list in the copy alone, assign the copy a new list.
        c.asmVersions = asmVersions;
        c.isUserEnrolled = isUserEnrolled;
        c.hasSettings = hasSettings;
        c.aaid = aaid;
        c.assertionScheme = assertionScheme;
        c.authenticationAlgorithm = authenticationAlgorithm;
        c.attestationTypes = attestationTypes;
        c.userVerification = userVerification;
        c.keyProtection = keyProtection;
        c.matcherProtection = matcherProtection;
        c.attachmentHint = attachmentHint;
        c.isSecondFactorOnly = isSecondFactorOnly;
        c.isRoamingAuthenticator = isRoamingAuthenticator;
        c.supportedExtensionIDs = supportedExtensionIDs;
        c.tcDisplay = tcDisplay;
        c.tcDisplayContentType = tcDisplayContentType;
        c.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
        c.title = title;
        c.description = description;
        c.icon = icon;
        return c;
    }

    @Override
    public String toString() {
        // Covers only the identifying, crypto and enrolment fields. Lists, display data, title,
        // description and icon are left out.
        return "aaid=" + aaid + ", index=" + authenticatorIndex + ", scheme=" + assertionScheme
                + ", alg=" + authenticationAlgorithm + ", userVerification=" + userVerification
                + ", keyProtection=" + keyProtection + ", enrolled=" + isUserEnrolled;
    }
}
