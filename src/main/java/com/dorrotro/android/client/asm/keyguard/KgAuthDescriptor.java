/*
 * Describes the keyguard authenticator. The constructor registers AAID entries by label according
 * to the API level. The overrides return KgAkSelector, KgMatcher, the keyguard resources and three
 * user verification methods.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.content.Context;
import android.os.Build;

import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

/**
 * Return authenticator information
 * 
 **/
public class KgAuthDescriptor extends IAuthenticatorDescriptor {
    public KgAuthDescriptor(Context context) {
    	// Below Lollipop nothing is registered, so the AAID list stays empty. KgActivity also
    	// needs API 21 for the credential confirmation.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   		  

            AAIDInfo fpAuthInfo = new AAIDInfo();
            fpAuthInfo.aaid = "4e4e#401e";
            fpAuthInfo.label =  "NNL_KS_UAF";
            mAAIDInfoList.put(fpAuthInfo.label, fpAuthInfo);

            AAIDInfo fpSFTAuthInfo = new AAIDInfo();
            fpSFTAuthInfo.aaid = "4e4e#401f";
            fpSFTAuthInfo.label =  "NNL_KS_SFT_UAF";
            mAAIDInfoList.put(fpSFTAuthInfo.label, fpSFTAuthInfo);

            AAIDInfo rsaAuthInfo = new AAIDInfo();
            rsaAuthInfo.aaid = "4e4e#4022";
            rsaAuthInfo.label =  "NNL_KS_RSA_UAF";
            mAAIDInfoList.put(rsaAuthInfo.label, rsaAuthInfo);

            AAIDInfo rsaSFTAuthInfo = new AAIDInfo();
            rsaSFTAuthInfo.aaid = "4e4e#40a2";
            rsaSFTAuthInfo.label =  "NNL_KS_SFT_RSA_UAF";
            mAAIDInfoList.put(rsaSFTAuthInfo.label, rsaSFTAuthInfo);

            // On API 23 and above, four of these puts reuse the labels registered above with
            // different AAIDs, and two SE labels are added. For example, on API 26 "NNL_KS_UAF" is
            // put first with 4e4e#401e and then with 4e4e#4020.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AAIDInfo fp23AuthInfo = new AAIDInfo();
                fp23AuthInfo.aaid = "4e4e#4020";
                fp23AuthInfo.label = "NNL_KS_UAF";
                mAAIDInfoList.put(fp23AuthInfo.label, fp23AuthInfo);

                AAIDInfo fpSFT23AuthInfo = new AAIDInfo();
                fpSFT23AuthInfo.aaid = "4e4e#4021";
                fpSFT23AuthInfo.label = "NNL_KS_SFT_UAF";
                mAAIDInfoList.put(fpSFT23AuthInfo.label, fpSFT23AuthInfo);

                AAIDInfo rsa23AuthInfo = new AAIDInfo();
                rsa23AuthInfo.aaid = "4e4e#4023";
                rsa23AuthInfo.label = "NNL_KS_RSA_UAF";
                mAAIDInfoList.put(rsa23AuthInfo.label, rsa23AuthInfo);

                AAIDInfo rsaSFT23AuthInfo = new AAIDInfo();
                rsaSFT23AuthInfo.aaid = "4e4e#40a3";
                rsaSFT23AuthInfo.label = "NNL_KS_SFT_RSA_UAF";
                mAAIDInfoList.put(rsaSFT23AuthInfo.label, rsaSFT23AuthInfo);

                AAIDInfo fpSE23AuthInfo = new AAIDInfo();
                fpSE23AuthInfo.aaid = "4e4e#403c";
                fpSE23AuthInfo.label = "NNL_KS_SE_UAF";
                mAAIDInfoList.put(fpSE23AuthInfo.label, fpSE23AuthInfo);

                AAIDInfo rseAuth23Info = new AAIDInfo();
                rseAuth23Info.aaid = "4e4e#403d";
                rseAuth23Info.label = "NNL_KS_SE_RSA_UAF";
                mAAIDInfoList.put(rseAuth23Info.label, rseAuth23Info);
            }
		}
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return KgAkSelector.class;
    }

    @Override
    public int getDescription() {
        return R.string.nnl_kg_description;
    }

    @Override
    public int getIcon() {
    	return R.drawable.nnl_kg_launcher_icon;
    }


    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return KgMatcher.class;
    }

    @Override
    public int getTitle()   {
        return R.string.nnl_kg_title;
    }

    @Override
    public EnumSet<UserVerification> getUserVerification() {
        // All three are reported because KgActivity relies on the system lock screen confirmation,
        // which checks whichever credential the user has set up.
        return EnumSet.of(UserVerification.USER_VERIFY_FINGERPRINT,
		        UserVerification.USER_VERIFY_PASSCODE,
                UserVerification.USER_VERIFY_PATTERN);
    }

	@Override
	public boolean isAKManagedMatcher() {
		return true;
	}
}
