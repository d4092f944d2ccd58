/*
 * Declares a service interface that has no endpoint methods.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

interface ConfigurationService
