package com.dorrotro.android.client.appsdk.jsonapi;

/**
 * Authentication info entry of a message; carries no fields of its own.
 */
public class AuthInfo {
}
