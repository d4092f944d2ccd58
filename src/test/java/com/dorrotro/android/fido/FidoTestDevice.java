/*
 * Prepares Robolectric's device for the FIDO tests and drives SDK calls that block on a biometric
 * prompt. setUp installs the software key provider with no keys and gives the app a signing
 * certificate and a uid-to-package mapping. It also reports biometrics as available and the screen
 * lock as secure, then nulls the static SDK instances so each test builds them anew. run puts the
 * call on WORKER and keeps the main looper moving on the test thread. There it answers each prompt
 * that FidoBiometricPromptShadow records.
 */
package com.dorrotro.android.fido;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.Process;

import com.dorrotro.android.client.appsdk.uaf.UafAppSDKProxy;
import com.dorrotro.android.client.asm.core.uaf.AsmFactory;
import com.dorrotro.android.client.asm.json.FingerprintUIConfig;
import com.dorrotro.android.client.extension.ExtensionLoader;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.uaf.framework.service.AuthenticatorManager;
import com.garletra.android.framework.service.Mfac;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.fido.SoftwareKeyStoreProvider;

/**
 * The simulated device for the FIDO tests: software key store, the app's signing certificate,
 * biometric hardware and a secure screen lock, and fresh SDK singletons.
 */
public final class FidoTestDevice {
    /**
     * A cached pool hands out a new thread whenever earlier submitted work is still blocked, as
     * when a test submits work outside run.
     */
    public static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private FidoTestDevice() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SoftwareKeyStoreProvider.install();
        // Clearing right after install empties the provider, so the key counts a test checks start
        // from zero.
        SoftwareKeyStoreProvider.clearKeys();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package gets exactly one signing certificate.
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d0101")};
        // Maps the test process uid to this package, so a lookup of the caller's packages by uid
        // finds it.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        FidoBiometricPromptShadow.reset();
        // Nulling these statics makes the SDK create them again for this test instead of reusing
        // an earlier test's state. The info cache is emptied in place rather than replaced.
        AsmFactory.asmInstance = null;
        Mfac.mFido = null;
        AppSDKConfig.instance = null;
        FingerprintUIConfig.instance = null;
        ExtensionLoader.instance = null;
        AuthenticatorManager.sInstance = null;
        AuthenticatorManager.sProxy = null;
        AuthenticatorManager.sInfoMgnr.infoCache.clear();
        UafAppSDKProxy.selectedClient = null;
        return app;
    }

    /**
     * Runs the call on a worker thread (the SDK refuses the main thread) while this thread runs
     * the main looper; each time the biometric prompt shows, it is answered by onPrompt.
     */
    public static <T> T run(Callable<T> call, Runnable onPrompt) throws Exception {
        Future<T> future = WORKER.submit(call);
        // The 30-second limit covers the whole call, including every prompt answered along the
        // way.
        long deadline = System.currentTimeMillis() + 30000;
        while (!future.isDone()) {
            // Advances the main looper 10 ms at a time, so work the SDK posts there, such as
            // showing the prompt, runs on this thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // onPrompt runs here on the test thread. succeed and error clear the recorded
            // callback, so each showing is answered once.
            if (FidoBiometricPromptShadow.isShowing()) {
                onPrompt.run();
            }
            if (System.currentTimeMillis() > deadline) {
                // cancel(true) interrupts the worker before the timeout is reported as a test
                // failure.
                future.cancel(true);
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
        // Drains whatever the finished call left queued on the main looper before its result is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        // An assertion that failed inside the call resurfaces here, wrapped in an
        // ExecutionException.
        return future.get(1, TimeUnit.SECONDS);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
