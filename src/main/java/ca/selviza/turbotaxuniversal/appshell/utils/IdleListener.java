package ca.selviza.turbotaxuniversal.appshell.utils;

/**
 * Told when the screen becomes idle (waiting for the user) or busy again.
 */
public interface IdleListener {
    /**
     * true when the screen waits for the user, false when it is busy again.
     */
    void setIdle(boolean idle);
}
