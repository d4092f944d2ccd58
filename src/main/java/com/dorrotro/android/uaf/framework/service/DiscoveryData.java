package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.uaf.json.DisplayPNGCharacteristicsDescriptor;
import com.dorrotro.android.client.asm.api.uaf.json.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * UAF DiscoveryData returned for DISCOVER.
 */
public class DiscoveryData {
    public List<Version> supportedUAFVersions = new ArrayList<>();
    public String clientVendor;
    public Version clientVersion;
    public List<Authenticator> availableAuthenticators = new ArrayList<>();

    /**
     * One available authenticator as listed in the discovery data.
     */
    public static class Authenticator {
        public String title;
        public String aaid;
        public String description;
        public List<Version> supportedUAFVersions = new ArrayList<>();
        public String assertionScheme;
        public short authenticationAlgorithm;
        public List<Short> attestationTypes;
        public long userVerification;
        public short keyProtection;
        public short matcherProtection;
        public long attachmentHint;
        public boolean isSecondFactorOnly;
        public short tcDisplay;
        public String tcDisplayContentType;
        public List<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
        public List<String> supportedExtensionIDs;
    }
}
