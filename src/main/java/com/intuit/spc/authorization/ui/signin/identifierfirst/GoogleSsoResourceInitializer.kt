package com.intuit.spc.authorization.ui.signin.identifierfirst

import com.intuit.spc.authorization.resource.GoogleSSOResource

/**
 * A [GoogleSsoResourceInitializer] that creates a [GoogleSSOResource] with a [GoogleSsoClient] that relays method calls to a
 * [IdentifierFirstSignInFragment] instance.
 *
 * @constructor Create Google SSO resource initializer
 * @property [fragment] The [IdentifierFirstSignInFragment] instance that initializes this [GoogleSsoResourceInitializer].
 */
class GoogleSsoResourceInitializer(val fragment: IdentifierFirstSignInFragment):
    () -> GoogleSSOResource {

    /**
     * Each call builds a fresh client bound to this initializer, so the resource always reaches
     * the fragment through the field rather than a captured copy.
     */
    override fun invoke(): GoogleSSOResource {
        return GoogleSSOResource(GoogleSsoClient(this))
    }
}
