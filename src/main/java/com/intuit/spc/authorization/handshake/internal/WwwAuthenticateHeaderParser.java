package com.intuit.spc.authorization.handshake.internal;

import java.text.ParseException;
import java.util.Locale;

/**
 * Utility class used to parse WWW-Authenticate header
 *
 * Handles header with following format:
 * scheme attr1="value1" attr2="value2"
 */
public class WwwAuthenticateHeaderParser {

    /**
     * Parsing mode used to track current state of the parser finite state machine
     */
    private enum ParsingMode {
        ExpectingSchemeStart,
        ExpectingSchemeEnd,
        ExpectingAttributeNameStart,
        ExpectingAttributeNameEnd,
        ExpectingAttributeValueStart,
        ExpectingAttributeQuotedValueEnd,
        ExpectingAttributeUnquotedValueEnd
    }

    /**
     * Helper util to identify if header text is a likely candidate for WWW-Authenticate Bear token header format
     *
     * Can be used by consumers of this library to verify if the header text is most likely to be a WWW-Authenticate Bearer token header.
     * In such case consumer can call parse() method and extract error information from the resulting WwwAuthenticateHeaderData object
     *
     * @param headerText Header text that needs to be checked
     *
     * @return true if the header text is most likely to be a WWW-Authenticate Bearer token header, false otherwize
     */
    public static boolean isHeaderLikelyToBeBearerTokenWwwAuthenticateFormatted(String headerText) {
        // Both sides are lower-cased with Locale.US, so the prefix match ignores case. For
        // example, "BEARER REALM=\"x\", error=..." qualifies. Only the position of the realm
        // prefix is checked; "error=" may appear anywhere.
        return headerText != null && headerText.length() != 0
                && headerText.toLowerCase(Locale.US).startsWith("Bearer realm=\"".toLowerCase(Locale.US))
                && headerText.toLowerCase(Locale.US).contains("error=");
    }

    /**
     * Parses WWW-Authenticate header and returns results in the WwwAuthenticateHeaderData class
     *
     * This parser can be used to parse any WWW-Authenticate header formats, as long as they follow following basic format
     * scheme attr1="value1" attr2="value2"
     *
     * @param headerText WWW-Authenticate header text that needs to be parsed
     *
     * @return WwwAuthenticateHeaderData with all the parsed values. Note: consumers of the library may need to validate if all the required attributes were provided
     */
    public static WwwAuthenticateHeaderData parse(String headerText) throws ParseException {
        // Null and empty input are rejected at position 0. All other input is accepted one
        // character at a time by the state machine below.
        if (headerText == null || headerText.length() == 0) throw new ParseException("Unexpected WWW-Authenticate header format: '" + headerText + "'", 0);
        WwwAuthenticateHeaderData header = new WwwAuthenticateHeaderData();
        WwwAuthenticateChallenge challenge = null;
        ParsingMode mode = ParsingMode.ExpectingSchemeStart;
        // buffer holds the token currently being built; attributeName holds the last completed
        // name until its value closes.
        String buffer = "", attributeName = "";

        // The state is not checked once the loop ends. An unterminated quoted value, an unquoted
        // value or a scheme at the very end of the text is never stored. For example, "Bearer"
        // alone yields a header with no challenges.
        for (int i = 0; i < headerText.length(); i++) {
            Character c = headerText.charAt(i);

            switch (mode) {
                case ExpectingSchemeStart:
                    if (isValidSchemeCharacter(c)) {
                        buffer = buffer + c;
                        mode = ParsingMode.ExpectingSchemeEnd;
                    } else throwParseException(mode, c, i, headerText);
                    break;

                case ExpectingSchemeEnd:
                    if (Character.isWhitespace(c)) {
                        // The scheme ends at the first whitespace. "Bearer" in any case becomes a
                        // BearerChallenge; every other scheme keeps its original spelling.
                        if (buffer.equalsIgnoreCase("Bearer")) challenge = new BearerChallenge();
                        else challenge = new WwwAuthenticateChallenge(buffer);

                        // Each scheme starts a new challenge, and attributes that follow are
                        // attached to the most recent one.
                        header.getChallenges().add(challenge);
                        buffer = "";
                        mode = ParsingMode.ExpectingAttributeNameStart;
                    } else if (isValidSchemeCharacter(c)) {
                        buffer += c;
                    } else throwParseException(mode, c, i, headerText);
                    break;

                case ExpectingAttributeNameStart:
                    // Whitespace and commas between attributes are skipped, so both space- and
                    // comma-separated lists are accepted.
                    if (!Character.isWhitespace(c) && c != ',') {
                        if (isValidAttributeNameCharacter(c)) {
                            buffer = buffer + c;
                            mode = ParsingMode.ExpectingAttributeNameEnd;
                        } else throwParseException(mode, c, i, headerText);
                    }
                    break;

                case ExpectingAttributeNameEnd:
                    // No whitespace is allowed between a name and '='. "realm =" fails at the
                    // space.
                    if (c == '=') {
                        attributeName = buffer;
                        buffer = "";
                        mode = ParsingMode.ExpectingAttributeValueStart;
                    } else if (isValidAttributeNameCharacter(c)) {
                        buffer += c;
                    } else throwParseException(mode, c, i, headerText);
                    break;

                // Only characters between '=' and the value start reach this state. A quote opens
                // a quoted value; any other non-whitespace character begins an unquoted value.
                case ExpectingAttributeValueStart:
                    if (c == '"') {
                        mode = ParsingMode.ExpectingAttributeQuotedValueEnd;
                    } else if (!Character.isWhitespace(c)) {
                        buffer += c;
                        mode = ParsingMode.ExpectingAttributeUnquotedValueEnd;
                    } else {
                        // Whitespace after '=' is kept in the buffer, so it becomes the leading
                        // part of the value. For example, "a= b" stores " b".
                        buffer += c;
                    }
                    break;

                // Everything up to the next quote is taken literally, including commas and spaces.
                // No escape sequences are recognised.
                case ExpectingAttributeQuotedValueEnd:
                    if (c == '"') {
                        // Attribute names are stored lower-cased with Locale.US, so lookups must
                        // use lower-case keys.
                        challenge.getAttributeNameValuePairs().put(attributeName.toLowerCase(Locale.US), buffer);
                        buffer = "";
                        mode = ParsingMode.ExpectingAttributeNameStart;
                    } else {
                        buffer += c;
                    }
                    break;

                case ExpectingAttributeUnquotedValueEnd:
                    // An unquoted value ends at whitespace or a comma. The delimiter itself is
                    // consumed here.
                    if (Character.isWhitespace(c) || c == ',') {
                        challenge.getAttributeNameValuePairs().put(attributeName.toLowerCase(Locale.US), buffer);
                        buffer = "";
                        mode = ParsingMode.ExpectingAttributeNameStart;
                    } else {
                        buffer += c;
                    }
                    break;
            }
        }

        return header;
    }

    /**
     * Helper util to test if character is a valid WWW-Authenticate header scheme character
     *
     * @param c Character to test
     *
     * @return true is test character is a valid WWW-Authenticate header scheme character
     */
    private static boolean isValidSchemeCharacter(char c) {
        // Schemes may contain any character except whitespace and double quotes.
        if (Character.isWhitespace(c)) return false;
        if (c == '"') return false;
        return true;
    }

    /**
     * Helper util to test if character is a valid WWW-Authenticate header attribute name character
     *
     * @param c Character to test
     *
     * @return true is test character is a valid WWW-Authenticate header attribute name character
     */
    private static boolean isValidAttributeNameCharacter(char c) {
        // The same rule as for schemes. Note that '=' and ',' pass this test and become part of
        // the name when they appear mid-name.
        if (Character.isWhitespace(c)) return false;
        if (c == '"') return false;
        return true;
    }

    /**
     * Helper util to throw ParseException in the event that unexpected a character is encountered during the parsing process
     *
     * @param mode Current parsing mode
     * @param unexpectedCharacter Unexpected character that was encountered
     * @param unexpectedCharacterPosition Index position of the unexpected character
     * @param headerText WWW-Authenticate header text that is being parsed
     */
    private static void throwParseException(WwwAuthenticateHeaderParser.ParsingMode mode, char unexpectedCharacter, int unexpectedCharacterPosition, String headerText) throws ParseException {
        String expected = "";

        switch (mode) {
            case ExpectingSchemeStart: expected = "scheme start"; break;
            case ExpectingSchemeEnd: expected = "scheme end"; break;
            case ExpectingAttributeNameStart: expected = "attribute name start"; break;
            case ExpectingAttributeNameEnd: expected = "attribute name end"; break;
            case ExpectingAttributeValueStart: expected = "attribute value start"; break;
            case ExpectingAttributeQuotedValueEnd: expected = "attribute quoted value end"; break;
            case ExpectingAttributeUnquotedValueEnd: expected = "attribute unquoted value end"; break;
        }

        // The reported position is 1-based in both the message and the error offset. A bad first
        // character reports 1.
        throw new ParseException(String.format(Locale.US, "Unexpected WWW-Authenticate header format. Expecting %s but found character: '%c' at position %d. Header text: '%s'", expected, unexpectedCharacter, unexpectedCharacterPosition + 1, headerText), unexpectedCharacterPosition + 1);
    }
}
