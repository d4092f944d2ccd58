/*
 * Holds three integer ids, an array of notification groups and two analytics events for a prompt.
 * It overrides data-class equality because the default would compare the array by reference.
 */
package ca.selviza.turbotaxuniversal.models

import ca.selviza.turbotaxuniversal.appshell.analytics.KochavaEventNotification
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentNotificationEvent
import java.util.Arrays

data class NotificationPromptData(val titleId: Int, val descId: Int, val illustrationId: Int, val groups: Array<NotificationGroup>, val event: KochavaEventNotification, val segmentEvent: SegmentNotificationEvent) {

    // groups are compared by content; event and segmentEvent do not take part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationPromptData

        if (titleId != other.titleId) return false
        if (descId != other.descId) return false
        if (illustrationId != other.illustrationId) return false
        // Arrays.equals compares element by element using NotificationGroup equality, so prompts
        // built from separate but matching arrays compare equal.
        if (!Arrays.equals(groups, other.groups)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = titleId
        result = 31 * result + descId
        result = 31 * result + illustrationId
        // Hashes exactly the fields equals compares, so equal prompts share a hash; a field added
        // to one must be added to the other.
        result = 31 * result + Arrays.hashCode(groups)
        return result
    }
}
