/*
 * Picks which protocol versions of a request's UAF messages to handle and which authenticators to
 * pair with each. getSupportedMessageMap parses the request task's JSON array once. It keeps one
 * parsed message per version known to FC_VERSION_SET and caches the map in supportedMessages until
 * resetSupportedMessageMap clears it. getAvailableMessages builds on that map: it asks the engine
 * for authenticators using the highest-version message, files each authenticator under a message
 * version it can serve, and returns only messages that gained authenticators. Failures surface as
 * UafException carrying an Outcome.
 */
package com.dorrotro.android.uaf.framework.service;

import com.garletra.uaf.ver0100.engine.UafEngine;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UAF version selector.
 * Class provides management of uaf messages and authenticators versions.
 *
 */
public class UafVersionSelector {
    public static final String logTag = UafVersionSelector.class.getSimpleName();

    /**
     * Maps a message protocol version to the versions an authenticator's asmVersions must share
     * for it to serve that message; here each version maps only to itself.
     */
    public static final Map<Version, List<Version>> FC_VERSION_SET = new HashMap<Version, List<Version>>() {{
        put(new Version((short)1, (short)0), Collections.singletonList(new Version((short)1, (short)0)));
        put(new Version((short)1, (short)1), Collections.singletonList(new Version((short)1, (short)1)));
    }};

    /**
     * Lists, per assertion scheme, the message versions an authenticator of that scheme can
     * handle.
     */
    public static final Map<String, List<Version>> AS_UPV_SET = new HashMap<String, List<Version>>() {{
        List<Version> list = new ArrayList<Version>();
        list.add(new Version((short)1, (short)0));
        list.add(new Version((short)1, (short)1));
        put("UAFV1TLV", list);
    }};

    public final UafProcessor.UafRequestTask requestTask;
    /**
     * Cache filled by getSupportedMessageMap; null means it has not been built since construction
     * or the last reset.
     */
    public Map<Version, SupportedMessage> supportedMessages = null;

    public UafVersionSelector(final UafProcessor.UafRequestTask requestTask) {
        this.requestTask = requestTask;
    }

    /**
     * Collects all supported authenticators to highest available uaf versions.
     * @return returns list of SupportedMessage.
     */
    public List<SupportedMessage> getAvailableMessages() {
        // Calling getSupportedMessageMap first fills supportedMessages, which the following lines
        // read directly; the map is non-empty here because building it throws otherwise.
        Version highestVersion = Collections.max(getSupportedMessageMap().keySet());
        SupportedMessage supportedMessage = supportedMessages.get(highestVersion);
        List<Authenticator> authenticators = supportedMessage.uafEngine.getAuthenticators(requestTask, supportedMessage.uafMessage);
            //matching authenticators
        for (Authenticator authenticator : authenticators) {
            AuthenticatorInfo authenticatorInfo = authenticator.getAuthnrInfo();
            // Copied so retainAll leaves the shared static list intact. Example: a UAFV1TLV
            // authenticator in a request carrying 1.0 and 1.1 keeps both, so version becomes 1.1;
            // with only 1.0 present it becomes 1.0.
            List<Version> versions = new ArrayList<>(AS_UPV_SET.get(authenticatorInfo.assertionScheme));
            versions.retainAll(supportedMessages.keySet());

            Version version = Collections.max(versions);
            // For version 1.1 fcVersions starts as [1.1]; if the authenticator's asmVersions lacks
            // 1.1 the list empties and the authenticator is left out of every message.
            List<Version> fcVersions = new ArrayList<>(FC_VERSION_SET.get(version));
            fcVersions.retainAll(authenticatorInfo.asmVersions);

            if (!fcVersions.isEmpty()) {
                Version authnVersion = Collections.max(fcVersions);
                authenticator.setVersion(authnVersion);
                supportedMessages.get(version).authenticators.add(authenticator);
            }
        }
        List<SupportedMessage> matchedMessages = new ArrayList<>();
        for (SupportedMessage msg: supportedMessages.values()) {
            if (msg.authenticators.size() > 0) {
                matchedMessages.add(msg);
            }
        }

        // With mCheckPolicy set, an empty list is returned rather than failing with NO_MATCH.
        if(!requestTask.mCheckPolicy) {
            if (matchedMessages.isEmpty()) {
                Logger.e(logTag, "Authenticators with supported versions were not found.");
                throw new UafException(Outcome.NO_MATCH);
            }
        }

        return matchedMessages;
    }

    /**
     * Collects and returns map with all supported uaf versions. Map contains UafVersion as key, SupportedMessage as value.
     * @return map of UafVersion - SupportedMessage.
     */
    public Map<Version, SupportedMessage> getSupportedMessageMap() {
        // Returns the cached map, so repeated calls neither reparse the request nor create a new
        // engine.
        if(supportedMessages != null) {
            return supportedMessages;
        }
        this.supportedMessages = new HashMap<>();
        List<Version> processedVersions = new ArrayList<>();
        // One engine instance is shared by every SupportedMessage built in this pass.
        UafEngine uafEngine = new UafEngine();
        try {
            JsonParser jsonParser = new JsonParser();
            // If the top-level JSON is not an array the cast throws ClassCastException, which is
            // turned into PROTOCOL_ERROR below.
            JsonArray messages = (JsonArray)jsonParser.parse(this.requestTask.mUafMessage);
            for (JsonElement message : messages) {
                JsonObject uafMessage = message.getAsJsonObject();
                JsonElement header = uafMessage.get("header");
                if((header == null) || (header.isJsonObject() == false)) {
                    throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid message header.");
                }

                Version version = StrictTypeAdapter.GsonBuilder().create().fromJson(header.getAsJsonObject().get("upv"), Version.class);
                if((version == null) || version.isValid() == false) {
                    throw new UafException(Outcome.PROTOCOL_ERROR, "Invalid UPV.");
                }
                // Checked against every version seen, including ones not supported, so two
                // messages with the same unknown upv still fail.
                if (processedVersions.contains(version)) {
                    throw new UafException(Outcome.PROTOCOL_ERROR, "Duplicate UPV.");
                }
                processedVersions.add(version);
                // Versions absent from FC_VERSION_SET are skipped without error.
                if (FC_VERSION_SET.containsKey(version)) {
                    SupportedMessage supportedMessage = new SupportedMessage(uafEngine);
                    supportedMessage.uafMessage = uafEngine.parseRequest(message);
                    supportedMessages.put(version, supportedMessage);
                }
            }
        } catch (JsonParseException e) {
            Logger.e(logTag, "Failed to parse json", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        } catch (ClassCastException e){
            Logger.e(logTag, "UAF message object is not JSON array", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }
        // An empty array, or one holding only unsupported versions, ends here with NOT_COMPATIBLE.
        if (supportedMessages.isEmpty()) {
            Logger.e(logTag, "Messages with supported versions were not found.");
            throw new UafException(Outcome.NOT_COMPATIBLE);
        }
        return supportedMessages;
    }

    /**
     * Cleans the map of processed uaf messages, so it can be started again.
     */
    public void resetSupportedMessageMap() {
        // The next getSupportedMessageMap call reparses the request; authenticators attached to
        // the old map's messages are dropped with it.
        this.supportedMessages = null;
    }

    /**
     * One version's parsed request, the engine that parsed it, and the authenticators
     * getAvailableMessages assigns to it.
     */
    public static class SupportedMessage {
        public Object uafMessage;
        public final UafEngine  uafEngine;
        public ExtensionManager    extensionManager;
        public final List<Authenticator> authenticators;

        public SupportedMessage(final UafEngine uafEngine) {
            this.uafEngine = uafEngine;
            authenticators = new ArrayList<>();
        }
    }
}
