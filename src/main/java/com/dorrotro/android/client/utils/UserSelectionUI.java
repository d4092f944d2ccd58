package com.dorrotro.android.client.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * DefaultUserSelectionUI uses -1 for a user cancel.
 */
public abstract class UserSelectionUI {
	/**
	 * Shows the usernames and returns the index picked, -2 on a system cancel, any other value on
	 * a user cancel.
	 */
	public abstract int openUI(Context context, ArrayList<String> usernames, boolean showWhenLocked);
}
