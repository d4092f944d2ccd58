package com.garletra.uaf.ver0100.types;

import android.util.Base64;

import com.dorrotro.android.client.utils.Charsets;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

/**
 * UAF FinalChallengeParams; the final challenge is the base64url JSON of these fields.
 */
public class FinalChallengeParams {
	@Expose public final String appID;
	@Expose public final String challenge;
	@Expose public final String facetID;
	@Expose public final ChannelBinding channelBinding;

	public FinalChallengeParams(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
		this.appID = appID;
		this.challenge = challenge;
		this.facetID = facetID;
		this.channelBinding = channelBinding != null ? channelBinding : new ChannelBinding();
	}

	public String getFinalChallenge() {
		String json = new Gson().toJson(this);
		return Base64.encodeToString(json.getBytes(Charsets.utf8Charset), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
