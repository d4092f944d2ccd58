/*
 * ANTLR error listener for segmentation rules that turns the first syntax error into a
 * ParseCancellationException. A malformed rule therefore fails at once instead of going through
 * ANTLR's error recovery.
 */
package com.intuit.identity.exptplatform.segmentation.exception;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Stops lexing/parsing of a segmentation rule at the first syntax error.
 */
public class SegmentationRuleSpecificationError extends BaseErrorListener {

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                            String msg, RecognitionException e) {
        // ParseCancellationException is unchecked, so it passes through the generated lexer and
        // parser to the code that started the parse.
        throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
    }
}
