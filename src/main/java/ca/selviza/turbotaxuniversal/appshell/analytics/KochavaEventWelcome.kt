/*
 * Tracks welcome-screen actions: each entry lists name fragments, each sent with a caller-supplied
 * prefix, followed by one fixed companion event.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

enum class KochavaEventWelcome(private val eventNames: Array<String>, private val companionEvent: String) {
    OPEN(eventNames = arrayOf("Open"), companionEvent = "AppOpened"),
    NEW(eventNames = arrayOf("New", "Continue"), companionEvent = "WelcomeScreenContinue"),
    RETURN(eventNames = arrayOf("Returning", "Continue"), companionEvent = "WelcomeScreenContinue");

    /**
     * E.g. NEW.track("Welcome") sends "WelcomeNew", "WelcomeContinue", then
     * "WelcomeScreenContinue".
     */
    fun track(groupPrefix: String) {
        eventNames.forEach {
            KochavaMarketingUtil.sendGenericEvent("${groupPrefix}$it")
        }
        KochavaMarketingUtil.sendGenericEvent(companionEvent)
    }
}
