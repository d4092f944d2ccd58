@file:OptIn(KoinInternal::class)

package ca.selviza.turbotaxuniversal.di

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternal
import org.koin.core.scope.Scope

/**
 * The root scope, reached as Koin.rootScope as in Koin 2.0/2.1; Koin 2.2 keeps it in the scope registry.
 */
val Koin.rootScope: Scope
    get() = scopeRegistry.rootScope
