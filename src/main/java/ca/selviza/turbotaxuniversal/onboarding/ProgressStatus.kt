/*
 * These are the two progress states an OnBoardingScreen entry can carry.
 */
package ca.selviza.turbotaxuniversal.onboarding

enum class ProgressStatus {
    DEFAULT,
    STOP
}
