package com.intuit.player.android.assets.action

import com.intuit.player.android.assets.R

/** The role of an action (its metaData.role): its style and its place among the actions. */
enum class ActionRoles(val style: Int) {
    /**
     * Declaration order is the sort order of sortedByRole: primary first, back last.
     */
    primary(R.style.ActionProps_Primary),
    secondary(R.style.ActionProps_Secondary),
    back(R.style.ActionProps_Back);

    companion object {
        /**
         * Matched by exact name; null or an unknown role falls back to secondary.
         */
        fun from(role: String?): ActionRoles = values().firstOrNull { it.name == role } ?: secondary

        /** The actions with primary ones first, then secondary, then back; the order within a role is kept. */
        fun sortedByRole(actions: List<Action>): List<Action> = actions.sortedBy { it.role.ordinal }
    }
}
