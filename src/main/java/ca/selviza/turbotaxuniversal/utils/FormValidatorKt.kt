/*
 * Default patterns for FormValidator, which applies each one to the whole input.
 */
@file:JvmName("FormValidatorKt")

package ca.selviza.turbotaxuniversal.utils

const val REGEX_FIRST_NAME =
    "(?i)^[a-zàâçèéêëïîôûùÀÂÇÈÉÊËÏÎÔÛÙ][a-zàâçèéêëïîôûùÀÂÇÈÉÊËÏÎÔÛÙ \\-'.]*"

const val REGEX_EMAIL = "(?i)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}"

const val REGEX_STREET_ADDR =
    "[0-9àâçèéêëïîôûùÀÂÇÈÉÊËÏÎÔÛÙA-Za-zÀ-ž][0-9àâçèéêëïîôûùÀÂÇÈÉÊËÏÎÔÛÙA-Za-zÀ-ž\\s\\-’/&#().]*"

const val REGEX_CITY_ADDR =
    "^[0-9àâçèéêëïîôûùÀÂÇÈÉÊËÏÎÔÛÙA-Za-z]" + "[0-9àâçèéêëïîôûùÀÂÇÈÉÊËÏÎÔÛÙ/\\-&' A-Za-z]+"

/**
 * Accepts "K1A 0B1" or "k1a0b1": letter, digit, letter, an optional single space, then digit,
 * letter, digit.
 */
const val REGEX_POSTAL_CODE = "(?i)[A-Z][0-9][A-Z][ ]?[0-9][A-Z][0-9]"
