package ca.selviza.turbotaxuniversal

import android.Manifest
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import standin.fido.SoftwareKeyStoreProvider

/**
 * Robolectric's Application for the app (it picks "Test" + the manifest's Application name): grants the
 * install-time permissions the manifest asks for, as Android does on install, puts the software stand-in of the
 * device key store in place (the sign-in client keeps its tokens there), and stops the Koin of the previous
 * test, since Robolectric creates the Application again for every test in the same process.
 */
class TestTurboTaxUniversalApp : TurboTaxUniversalApp() {
    override fun onCreate() {
        stopKoin()
        SoftwareKeyStoreProvider.install()
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE)
        // super.onCreate() comes last, so Koin starts only after the previous context is stopped
        // and the key store and permissions are in place.
        super.onCreate()
    }
}
