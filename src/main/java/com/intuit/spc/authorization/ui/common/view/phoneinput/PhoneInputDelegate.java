/*
 * Callbacks a phone input view sends its owner: the keyboard Go action, number or country changes
 * with validity, and focus loss.
 */
package com.intuit.spc.authorization.ui.common.view.phoneinput;

import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.Country;

public interface PhoneInputDelegate {
    /**
     * Only called for the Go key; the returned value tells the editor whether the action was
     * consumed.
     */
    boolean handlePhoneEditorAction(BaseAuthorizationClientActivityFragment.EditFieldType editFieldType);
    void phoneNumberChanged(boolean phoneValid, Country phoneCountry, String phoneNumber);
    void onPhoneFocusOut(CharSequence text, boolean hasChanged);
}
