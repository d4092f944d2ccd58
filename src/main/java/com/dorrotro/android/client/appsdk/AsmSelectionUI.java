package com.dorrotro.android.client.appsdk;

import android.content.Context;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;

import java.util.List;

public abstract class AsmSelectionUI {
	public enum OperationType{
		Reg,
		Auth
	}



	/**
	 * Shows UI for choosing an AuthenticatorInfo from the lists.
	 *
	 * @param context activity context
	 * @param authenticatorInfoList - list of lists to display.
	 * @param opType - reg or auth
	 * @param addBackButton whether to add a back button
	 */
	public abstract int openUI(Context context, List<List<AuthenticatorInfo>> authenticatorInfoList, OperationType opType, boolean addBackButton);
}
