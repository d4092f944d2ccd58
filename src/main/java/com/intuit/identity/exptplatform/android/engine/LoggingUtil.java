/*
 * Builds the GET_ASSIGNMENT/COMPLETED info line through StrLogUtil.infoLog in three shapes: a
 * treatment list with a filter, a treatment list without one, and a single treatment. treatmentIds
 * shortens treatment lists to experiment:treatment pairs. Context maps and filters are printed by
 * their own toString.
 */
package com.intuit.identity.exptplatform.android.engine;

import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.util.StrLogUtil;

import java.util.List;
import java.util.Map;

/**
 * Log lines of completed assignments, in the key=value form of StrLogUtil.
 */
class LoggingUtil {

    private static final String EVENT = "GET_ASSIGNMENT";
    private static final String MESSAGE = "COMPLETED";

    static String getCompletedLog(List<Treatment> treatments, String businessUnitId, String entityId,
                                  Map<String, Object> context, AssignmentFilter assignmentFilter) {
        return StrLogUtil.infoLog(EVENT, MESSAGE, "bu=" + businessUnitId + ", entityId=" + entityId
                + ", treatments=" + treatmentIds(treatments) + ", context=" + context + ", filter=" + assignmentFilter);
    }

    static String getCompletedLog(List<Treatment> treatments, String businessUnitId, String entityId,
                                  Map<String, Object> context) {
        return StrLogUtil.infoLog(EVENT, MESSAGE, "bu=" + businessUnitId + ", entityId=" + entityId
                + ", treatments=" + treatmentIds(treatments) + ", context=" + context);
    }

    /**
     * A null treatment prints expId=null and treatmentId=null instead of throwing.
     */
    static String getCompletedLog(Treatment treatment, String entityId, Map<String, Object> context) {
        return StrLogUtil.infoLog(EVENT, MESSAGE, "entityId=" + entityId + ", expId="
                + (treatment == null ? null : treatment.getExperimentId()) + ", treatmentId="
                + (treatment == null ? null : treatment.getId()) + ", context=" + context);
    }

    /**
     * Renders each treatment as experimentId:id, separated by single spaces. For example,
     * experiments 7 and 9 with treatments 21 and 30 give "[7:21 9:30]". A null list and an empty
     * list both give "[]".
     */
    private static String treatmentIds(List<Treatment> treatments) {
        if (treatments == null) {
            return "[]";
        }
        StringBuilder ids = new StringBuilder("[");
        for (Treatment treatment : treatments) {
            // A length above 1 means a pair already follows the opening bracket, so the separator
            // goes only before the second and later pairs.
            if (ids.length() > 1) {
                ids.append(' ');
            }
            ids.append(treatment.getExperimentId()).append(':').append(treatment.getId());
        }
        return ids.append(']').toString();
    }
}
