/*
 * Checks two steps of authenticator selection against fixed AAIDs. The first is how
 * UafPolicyProcessor turns accepted and disallowed match criteria into candidate sets. The second
 * is how the filter chain from DefaultAuthenticatorFilterChainFactory narrows groups, using
 * parameters that AuthenticatorFilterChain pulls out of the request's extension list. Each test
 * starts from FidoTestDevice.setUp and an initialized Mfac. Any selection UI a test installs
 * through choose is removed in tearDown, so its fixed answer cannot leak into a later test.
 * runChain passes the same three one-member groups through each filter in turn, and each filter's
 * output groups become the next filter's input.
 */
package com.dorrotro.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrotro.android.client.appsdk.AsmSelectionUI;
import com.dorrotro.android.client.appsdk.AsmSelectionUIFactory;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.extension.IExtensionProcessor.ExtProcParamKey;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.uaf.extensions.AuthenticatorFilterChain;
import com.dorrotro.android.uaf.extensions.ExtensionList;
import com.dorrotro.android.uaf.framework.service.Authenticator;
import com.dorrotro.android.uaf.framework.service.DefaultAuthenticatorFilterChainFactory;
import com.dorrotro.android.uaf.framework.service.UafPolicyProcessor;
import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.MatchCriteria;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Policy matching and the authenticator filter chain the client builds from the request's
 * filter-chain extension.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthenticatorFilterTest {

    @Before
    public void setUp() {
        // FidoTestDevice.setUp nulls Mfac.mFido along with the other SDK singletons, so it runs
        // before Mfac.init here.
        FidoTestDevice.setUp();
        Mfac.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Dropping the factory removes the fixed-answer selection UI that choose may have
        // installed.
        AsmSelectionUIFactory.setInstance(null);
    }

    /**
     * Builds a minimal AuthenticatorInfo whose title repeats the AAID; only aaid and
     * userVerification differ between the authenticators in these tests.
     */
    private static AuthenticatorInfo info(String aaid, long userVerification) {
        AuthenticatorInfo i = new AuthenticatorInfo();
        i.aaid = aaid;
        i.title = aaid;
        i.userVerification = userVerification;
        i.assertionScheme = "UAFV1TLV";
        i.authenticationAlgorithm = 1;
        return i;
    }

    /**
     * A null aaids list or null userVerification leaves that field unset, so the criterion does
     * not constrain it.
     */
    private static MatchCriteria criteria(List<String> aaids, Long userVerification) {
        MatchCriteria c = new MatchCriteria();
        c.aaid = aaids;
        c.userVerification = userVerification;
        return c;
    }

    @Test
    public void policy_disallowedAndCombinedCriteria() {
        // 0x86 for 4e4e#4020 sets both the 0x02 and the 0x04 bits, while the other two
        // authenticators carry only 0x02.
        List<Authenticator> all = Arrays.asList(new Authenticator(info("4e4e#4010", 0x02), "LOCAL/asm"),
                new Authenticator(info("4e4e#4020", 0x86), "LOCAL/asm"),
                new Authenticator(info("4e4e#4018", 0x02), "LOCAL/asm"));
        List<List<MatchCriteria>> accepted = Arrays.asList(
                // any authenticator with fingerprint
                Arrays.asList(criteria(null, 0x02L)),
                // fingerprint AND passcode on one authenticator (USER_VERIFY_ALL)
                Arrays.asList(criteria(null, 0x406L)),
                // two authenticators together
                Arrays.asList(criteria(Arrays.asList("4e4e#4010"), null), criteria(Arrays.asList("4e4e#4020"), null)));
        // The second argument is the disallowed list, naming 4e4e#4018.
        UafPolicyProcessor policy = new UafPolicyProcessor(accepted,
                Arrays.asList(criteria(Arrays.asList("4e4e#4018"), null)), all);

        List<List<UafPolicyProcessor.AcceptedAuthnr>> sets = policy.getAcceptedAuthnrs();

        assertEquals(Arrays.asList("4e4e#4018"), policy.getEligibleAuthnrs().getDisallowedAAIDs());
        // The expected sets trace as follows. The 0x02 criterion gives one set each for 4e4e#4010
        // and 4e4e#4020; 4e4e#4018 is dropped as disallowed despite its 0x02. The 0x406 criterion
        // gives only 4e4e#4020, the one whose bits cover both 0x02 and 0x04. The two-criteria list
        // gives a single set holding both named AAIDs in criteria order.
        assertEquals(Arrays.asList("[4e4e#4010]", "[4e4e#4020]", "[4e4e#4020]", "[4e4e#4010, 4e4e#4020]"), names(sets));
    }

    /**
     * Renders each candidate set as the toString of its AAID list, for example "[4e4e#4010,
     * 4e4e#4020]", so a whole result compares as a list of strings.
     */
    private static List<String> names(List<List<UafPolicyProcessor.AcceptedAuthnr>> sets) {
        List<String> out = new ArrayList<>();
        for (List<UafPolicyProcessor.AcceptedAuthnr> set : sets) {
            List<String> aaids = new ArrayList<>();
            for (UafPolicyProcessor.AcceptedAuthnr a : set) {
                aaids.add(a.aaid);
            }
            out.add(aaids.toString());
        }
        return out;
    }

    /**
     * With null extensionData no extension is added, and HashMap.get hands the factory null for
     * FILTER_CHAIN_PARAMS_KEY unless start put a value there. The result is null if the factory
     * yields no filters.
     */
    private static AuthenticatorFilterOutParams runChain(String extensionData, List<String> disallowed) {
        ExtensionList exts = new ExtensionList(new ArrayList<>());
        if (extensionData != null) {
            exts.addExtension("dorrotro.AuthenticatorFilterChain", extensionData, false);
        }
        HashMap<ExtProcParamKey, String> params = new HashMap<>();
        new AuthenticatorFilterChain().start(exts, params);
        // The extension processor is expected to consume its extension, leaving the list empty.
        assertTrue(exts.getExtensions().isEmpty());

        AuthenticatorFilterInParams in = new AuthenticatorFilterInParams();
        in.context = RuntimeEnvironment.getApplication();
        in.operationType = IAuthenticatorFilter.OperationType.Auth;
        in.disallowedAAIDs = disallowed;
        in.authenticators = new ArrayList<>();
        // Group order is 4e4e#4010, 4e4e#4020, 4e4e#4018, so selection index 1 means 4e4e#4020.
        for (String aaid : Arrays.asList("4e4e#4010", "4e4e#4020", "4e4e#4018")) {
            in.authenticators.add(new ArrayList<>(Arrays.asList(info(aaid, 0x02))));
        }
        AuthenticatorFilterOutParams out = null;
        for (IAuthenticatorFilter f : new DefaultAuthenticatorFilterChainFactory()
                .createFilterChain(params.get(ExtProcParamKey.FILTER_CHAIN_PARAMS_KEY))) {
            // A cancel by the user or by the system stops the chain at once and returns that
            // filter's output unchanged.
            out = f.process(in);
            if (out.mOperationCanceled || out.mOperationSystemCanceled) {
                return out;
            }
            in.authenticators = out.mAuthenticators;
        }
        return out;
    }

    /**
     * Installs a selection UI that shows nothing and returns the given group index; the tests use
     * -1 to get a cancellation.
     */
    private static void choose(int index) {
        AsmSelectionUIFactory.setInstance(new AsmSelectionUIFactory() {
            @Override
            public AsmSelectionUI createAsmSelectionUIInstance() {
                return new AsmSelectionUI() {
                    @Override
                    public int openUI(Context c, List<List<AuthenticatorInfo>> list, OperationType op, boolean back) {
                        return index;
                    }
                };
            }
        });
    }

    @Test
    public void chain_criteriaFromTheExtensionLeaveOneGroupWithoutAsking() {
        // No selection UI is installed here. The criteria name only 4e4e#4020, and 4e4e#4018 is
        // also disallowed, so a single group is expected without asking.
        AuthenticatorFilterOutParams out = runChain("{\"criteria\":[\"4e4e#4020\"]}", Arrays.asList("4e4e#4018"));

        assertEquals(1, out.mAuthenticators.size());
        assertEquals("4e4e#4020", out.mAuthenticators.get(0).get(0).aaid);
    }

    @Test
    public void chain_userChoiceIsRememberedAndCancelEndsTheOperation() {
        // Index 1 picks 4e4e#4020, which selectAndRemember is expected to store.
        choose(1);
        assertEquals("4e4e#4020", runChain("{\"selectAndRemember\":true}", new ArrayList<>()).mAuthenticators.get(0).get(0).aaid);

        // The UI now answers -1, so a 4e4e#4020 result can only come from the stored choice.
        choose(-1);
        AuthenticatorFilterOutParams remembered = runChain("{\"selectAndRemember\":true}", new ArrayList<>());
        assertEquals("4e4e#4020", remembered.mAuthenticators.get(0).get(0).aaid);

        // Without the extension the stored choice is not applied, and the UI's -1 answer ends the
        // operation as cancelled.
        assertTrue(runChain(null, new ArrayList<>()).mOperationCanceled);
    }
}
