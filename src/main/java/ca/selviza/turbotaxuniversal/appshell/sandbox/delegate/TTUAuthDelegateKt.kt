package ca.selviza.turbotaxuniversal.appshell.sandbox.delegate

/**
 * Same text as the tag strings written out inline in TTUAuthDelegate.
 */
private const val TAG = "TTUAuthDelegate"
