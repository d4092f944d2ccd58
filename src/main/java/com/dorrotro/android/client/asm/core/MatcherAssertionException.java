package com.dorrotro.android.client.asm.core;

/**
 * Unchecked exception signalling a matcher assertion failure.
 */
public final class MatcherAssertionException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare it.
   */
  public MatcherAssertionException(String message) {
    super(message);
  }
}
