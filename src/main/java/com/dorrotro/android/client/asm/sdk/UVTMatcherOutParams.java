/*
 * Matcher output that adds a uvt byte array to the base result, user ID and extensions. Its
 * setters return UVTMatcherOutParams, so a chain of calls keeps the subclass type.
 */
package com.dorrotro.android.client.asm.sdk;

import java.util.List;

public class UVTMatcherOutParams extends IMatcher.MatcherOutParams {
	/**
	 * Stays null unless the four-argument constructor or setUVT sets it.
	 */
	public byte[] uvt = null;

	public UVTMatcherOutParams(){}
	
	public UVTMatcherOutParams(IMatcher.RESULT matchResult, byte[] userID, List<IMatcher.Extension> exts, byte[] uvt) {
        super(matchResult, userID, exts);
        this.uvt = uvt;
	}

	public byte[] getUVT(){
		return this.uvt;
	}

    public UVTMatcherOutParams setUVT(byte[] uvt) {
        this.uvt = uvt;
        return this;
    }

    public UVTMatcherOutParams setMatchResult(IMatcher.RESULT matchResult) {
        m_MatchResult = matchResult;
        return this;
    }

    public UVTMatcherOutParams setUserID(byte[] userID) {
        m_UserID = userID;
        return this;
    }
}
