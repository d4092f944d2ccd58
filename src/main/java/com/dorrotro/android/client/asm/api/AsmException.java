/*
 * Runtime exception carrying an Outcome, whose name forms the message, plus optional details and
 * an extension list set through chaining setters.
 */
package com.dorrotro.android.client.asm.api;

import com.dorrotro.android.client.utils.Outcome;

import java.util.List;

public class AsmException extends RuntimeException
{
    public final Outcome outcome;
    public String details;
    public List extensions = null;

    public AsmException(Outcome outcome, String details) {
        // The message is the outcome name, followed by the details in parentheses when they are
        // given: outcome X with details "bad" gives "X (bad)". The details field itself stays null
        // until setDetails is called.
        super(outcome.name() + (details != null ? (" (" + details + ")" ) : ""));
        this.outcome = outcome;
    }

    public AsmException(Outcome outcome, String details, Throwable cause) {
        super(outcome.name() + (details != null ? (" (" + details + ")" ) : ""), cause);
        this.outcome = outcome;
    }

    public AsmException(Outcome outcome) {
        super(outcome.name());
        this.outcome = outcome;
    }

    public AsmException(Outcome outcome, Throwable cause) {
        super(outcome.name(), cause);
        this.outcome = outcome;
    }

    public Outcome error() {
        return outcome;
    }

    public String getDetails() {
        return details;
    }

    public List getExtensions() {
        return extensions;
    }

    /**
     * Returns this so the call can be chained onto the constructor inside a throw statement.
     */
    public AsmException setDetails( String details ) {
        this.details = details;
        return this;
    }

    public AsmException setExtensions( List extensions ) {
        this.extensions = extensions;
        return this;
    }

}
