package com.dorrotro.android.client.asm.sdk;

/**
 * Matcher input of matchers that return a user verification token.
 */
public class UVTMatcherInParams extends IMatcher.MatcherInParams {
}
