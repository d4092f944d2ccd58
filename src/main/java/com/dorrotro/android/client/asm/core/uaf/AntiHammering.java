package com.dorrotro.android.client.asm.core.uaf;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;

/**
 * The state machine representing the anti-hammering algorithm for a UAF Authenticator.
 * The failed attempt count and the failure time are kept in the authenticator database.
 * 
 *   [Baseline] <------> [Probation Started] <------------> [Lockout Active]
 *    Count=0              Count>0                            Count>=MaxFalseAttempts
 * 
 */
public final class AntiHammering extends IMatcher.IAntiHammeringCallback {

  /**
   * The anti-hammering state
   * 
   */
  enum State {
    BASELINE, PROBATION, LOCKOUT
  };

  public final AuthenticatorDatabase database; 
  public final AuthenticatorCore authenticatorCore;

  public AntiHammering(AuthenticatorDatabase database, AuthenticatorCore authenticatorCore) {
    this.authenticatorCore = authenticatorCore;
    this.database = database;
    // Replaces the shared static time source, in seconds, for every callback instance; the last
    // constructed instance wins.
    IMatcher.IAntiHammeringCallback.mTimeProvider = new IMatcher.ITimeProvider() {
      @Override
      public long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
      }
    };
    // Computing the state initializes the failed count via getFailedCount().
    // A lockout without a lockout period resets the authenticator.
    if (computeState() == State.LOCKOUT && mLockoutPeriod == 0) {
      resetAuthenticator();
    }
  }

  public final void storeFailedCount(int failedCount) {
    String failedCountStr = Integer.toString(failedCount);
    database.storeAntiHammeringFailedAttempts(failedCountStr);
  }

  /**
   * Based on the current failed attempt count, returns the current state of the state machine.
   *
   * @return the current state
   */
  public final State computeState() {
    // Reading the count stores 0 when nothing is stored yet, so this call can write to the
    // database.
    int failedCount = getFailedCount();
    // With mMaxFalseAttempts at 0, every count, including 0, is treated as a lockout.
    if (failedCount >= mMaxFalseAttempts) {
      return State.LOCKOUT;
    } else if (failedCount > 0) {
      return State.PROBATION;
    } else {
      return State.BASELINE;
    }
  }

  /**
   * @see IMatcher.IAntiHammeringCallback#getFailedCount()
   */
  @Override
  public int getFailedCount() {
    int failedCount = 0;
    String failedCountStr = database.getAntiHammeringFailedAttempts();
    if (failedCountStr != null) {
      // A stored value that is not a plain integer makes this throw NumberFormatException.
      failedCount = Integer.parseInt(failedCountStr);
    } else {
      // Initialize failed count
      storeFailedCount(0);
    }
    return failedCount;
  }

  /**
   * @see IMatcher.IAntiHammeringCallback#getLockedState()
   */
  @Override
  public long getLockedState() {
    long timeRemaining = 0;
    if (computeState() == State.LOCKOUT && mLockoutPeriod != 0) {
      long currentTime = mTimeProvider.getCurrentTime();
      // Get the stored failure time
      String startTimeStr = database.getAntiHammeringFailedTime();
      // A missing failure time counts as 0, so the whole period is treated as elapsed.
      long startTime = (startTimeStr != null) ? Long.parseLong(startTimeStr) : 0;
      // Compute how much of the lockout period has expired
      long timeElapsed = currentTime - startTime;
      // Example: a 300 s period with failure at 1000 and now 1120 leaves 180 s; at 1300 or later
      // the count drops to 0.
      timeRemaining = mLockoutPeriod - timeElapsed;
      if (timeRemaining <= 0) {
        storeFailedCount(0); // Reset the failed count back to zero
        timeRemaining = 0;
      }
    }
    return timeRemaining;
  }

  /**
   * @see IMatcher.IAntiHammeringCallback#incrementFailedCount()
   */
  @Override
  public boolean incrementFailedCount() {
    // Probation times out only here, when the next failure arrives; an old count stays stored
    // until then.
    switch (computeState()) {
      case BASELINE: {
        storeFailedCount(1);  // Set to 1 to move to the probation state
        if (mProbationPeriod != 0) { // If there is probation period, track start time for later timeout expiration
          // With no probation period, no start time is stored.
          storeFailedTime(mTimeProvider.getCurrentTime());
        }
        if (computeState() == State.LOCKOUT) { // If this put us in lockout state
          if (mLockoutPeriod != 0) {
            storeFailedTime(mTimeProvider.getCurrentTime());
          } else {
            // If there is no lockout timeout then reset authenticator
            resetAuthenticator();
          }
          return true;
        }
        break;
      }
      case PROBATION: {
        long currentTime = mTimeProvider.getCurrentTime();
        if (mProbationPeriod != 0) {
          String startTimeStr = database.getAntiHammeringFailedTime();
          long startTime = (startTimeStr != null) ? Long.parseLong(startTimeStr) : 0;
          long timeElapsed = currentTime - startTime;
          // If probation period has expired, restart the probation period
          // by resetting the failed count to 1
          // and updating the probation time
          if (timeElapsed > mProbationPeriod) { // Probation expired
            storeFailedCount(1);
            storeFailedTime(currentTime);
          } else { // Just increment the count in probation state
            storeFailedCount(getFailedCount() + 1);
          }
        } else {// There is no probation period, just increment the count in probation state
          storeFailedCount(getFailedCount() + 1);
        }
        // Returning true tells the caller that this failure caused the lockout.
        if (computeState() == State.LOCKOUT) { // If this put us in lockout state
          if (mLockoutPeriod != 0) {
            // The lockout clock starts at this failure, overwriting the probation start time.
            storeFailedTime(currentTime);
          } else {
            // If there is no lockout timeout then reset authenticator
            resetAuthenticator();
          }
          return true;
        }
        break;
      }
      case LOCKOUT:
        // getLockedState() must be called first to account for any lockout timeout expiration
        throw new IllegalArgumentException("Lockout state was not checked");
    }
    return false;
  }

  /**
   * @see IMatcher.IAntiHammeringCallback#resetFailedCount()
   */
  @Override
  public boolean resetFailedCount() {
    // Even if lockout time has run out, the count stays until getLockedState() clears it, so it
    // must run first.
    switch (computeState()) {
      case BASELINE:
        break;
      case PROBATION:
        storeFailedCount(0);
        break;
      case LOCKOUT:
        // getLockedState() must be called first to account for any lockout timeout expiration
        throw new IllegalArgumentException("Lockout state was not checked");
    }
    return true;
  }

  /**
   * Erases the old timestamp and replaces it with the new timestamp
   *
   * @param time
   *          the new timestamp
   */
  public final void storeFailedTime(long time) {
    database.storeAntiHammeringFailedTime(Long.toString(time)); 
  }

  // Erases all data for all Authenticators from the persistent database.
  public final void resetAuthenticator() {
    // Get the AKConfig
    String akConfig = database.getAKConfig();
    // De-register all authenticators
    authenticatorCore.deregisterAll();
    // Erase the database to make sure everything is erased
    database.eraseDatabase();
    // Store back the AKConfig erased with the database
    database.storeAKConfig(akConfig);
  }
}
