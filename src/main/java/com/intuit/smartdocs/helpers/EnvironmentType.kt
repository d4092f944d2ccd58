/*
 * Names the three environments the code can target.
 */
package com.intuit.smartdocs.helpers

enum class EnvironmentType {
    QA,
    E2E,
    PROD
}
