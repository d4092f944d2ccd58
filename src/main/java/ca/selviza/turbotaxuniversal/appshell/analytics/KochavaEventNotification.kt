/*
 * Tracks tax-notification screen actions. Each method sends two events: first one carrying the
 * entry's acronym, then a generic one shared by both entries, so per-type and overall counts are
 * recorded together.
 */
package ca.selviza.turbotaxuniversal.appshell.analytics

enum class KochavaEventNotification(val acronym: String) {
    PERSONAL_INFO(acronym = "PI"),
    POST_FILE(acronym = "PO");

    fun trackOpen() {
        KochavaMarketingUtil.sendGenericEvent("${acronym}CustomizedNotifAppear")
        KochavaMarketingUtil.sendGenericEvent("TaxNotifAppear")
    }

    fun trackClose() {
        KochavaMarketingUtil.sendGenericEvent("Exit${acronym}Notif")
        KochavaMarketingUtil.sendGenericEvent("ExitTaxNotif")
    }

    /**
     * groupName goes into both names, e.g. PERSONAL_INFO.trackSelect("Weekly") sends
     * "SelectPIWeekly" then "SelectWeekly".
     */
    fun trackSelect(groupName: String) {
        KochavaMarketingUtil.sendGenericEvent("Select${acronym}${groupName}")
        KochavaMarketingUtil.sendGenericEvent("Select${groupName}")
    }

    fun trackSave() {
        KochavaMarketingUtil.sendGenericEvent("Saved${acronym}Notif")
        KochavaMarketingUtil.sendGenericEvent("SavedNotif")
    }

    fun trackMaybeLater() {
        KochavaMarketingUtil.sendGenericEvent("Later${acronym}Notif")
        KochavaMarketingUtil.sendGenericEvent("LaterNotif")
    }
}
