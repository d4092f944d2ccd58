/*
 * Tracks a widget's lifecycle state as an int from 0 to 8 and allows a move only along the
 * transitions given at construction. Callers can ask canTransition first or call transitionToState
 * directly. transitionToState either updates the state and returns null, or returns an
 * InvalidState AppShellError and leaves the state as it was. Transition pairs are compared by
 * value, so a newly built pair matches an equal one in the set.
 */
package com.intuit.intuitappshelllib.widget;

import androidx.annotation.IntDef;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * A state machine over the widget lifecycle states, built from a set of allowed transitions
 */
public class WidgetStateMachine {

    /**
     * These numbers are what Transition stores and hashes, and getStateName maps each one back to
     * its name.
     */
    public static final int INITIALIZED = 0;
    public static final int PRELOADING = 1;
    public static final int PRELOADED = 2;
    public static final int LOADING = 3;
    public static final int LOADED = 4;
    public static final int UNLOADING = 5;
    public static final int UNLOADED = 6;
    public static final int RELEASING = 7;
    public static final int RELEASED = 8;

    private static final String CURRENT_STATE_KEY = "CurrentState";
    private static final String TAG = "WidgetStateMachine";

    /**
     * The constructor replaces this with the set it is given, keeping it by reference, so later
     * changes to that set change which moves this machine allows.
     */
    private Set<Transition> transitions = new HashSet<>();
    private int state;

    /**
     * Source retention means only lint checks these values; at runtime any int is accepted, and
     * unknown values print as UNKNOWN.
     */
    @IntDef({INITIALIZED, PRELOADING, PRELOADED, LOADING, LOADED, UNLOADING, UNLOADED, RELEASING, RELEASED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WidgetState{}

    public WidgetStateMachine(Set<Transition> transitions, @WidgetState int initialState) {
        this.transitions = transitions;
        this.state = initialState;
    }

    @WidgetState
    public int getCurrentState() {
        return state;
    }

    public boolean canTransition(@WidgetState int newState) {
        // Builds a new Transition and relies on its equals and hashCode for the HashSet lookup;
        // for example, in state LOADING, canTransition(LOADED) is true only if the set holds
        // Transition(3, 4).
        return transitions.contains(new Transition(state, newState));
    }

    /**
     * The error is returned, not thrown, so callers must check for a non-null result to learn that
     * the move was refused.
     */
    public AppShellError transitionToState(@WidgetState int newState) {
        if (canTransition(newState)) {
            Logger.logDebug(TAG, "Transitioned from state " + getStateName(state) + " to " + getStateName(newState));
            state = newState;
            return null;
        }

        String errorString = "Unable to transition from state " + getStateName(state) + " to " + getStateName(newState);
        Logger.logDebug(TAG, errorString);
        return
                new AppShellError(
                    "com.intuit.appshell.widget",
                    AppShellErrorCodes.WidgetErrorCode.InvalidState.getValue(),
                    errorString);
    }

    public String getCurrentStateName() {
        return getStateName(getCurrentState());
    }

    private String getStateName(@WidgetState int widgetState) {
        switch (widgetState){
            case INITIALIZED:
                return "INITIALIZED";
            case PRELOADING:
                return "PRELOADING";
            case PRELOADED:
                return "PRELOADED";
            case LOADING:
                return "LOADING";
            case LOADED:
                return "LOADED";
            case UNLOADING:
                return "UNLOADING";
            case UNLOADED:
                return "UNLOADED";
            case RELEASING:
                return "RELEASING";
            case RELEASED:
                return "RELEASED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Value type for one allowed move, from an initial state to a final state.
     */
    public static final class Transition {

        final int mInitialState;
        final int mFinalState;

        public Transition(@WidgetState int initialState, @WidgetState int finalState) {
            this.mInitialState = initialState;
            this.mFinalState = finalState;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Transition that = (Transition) o;
            if (mInitialState != that.mInitialState) {
                return false;
            }
            return mFinalState == that.mFinalState;
        }

        @Override
        public int hashCode() {
            // For example, Transition(LOADING, LOADED) hashes to 3 * 31 + 4 = 97; with states from
            // 0 to 8, each distinct pair gets a distinct hash.
            return mInitialState * 31 + mFinalState;
        }
    }
}
