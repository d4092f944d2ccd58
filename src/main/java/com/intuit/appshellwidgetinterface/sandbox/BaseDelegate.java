package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Base of every Abstract* delegate: a shallow clone bound to the sandbox that holds it.
 * @param <T> the delegate type returned by clone and setSandbox
 */
public abstract class BaseDelegate<T> implements Cloneable {
    private ISandbox mSandbox;

    public ISandbox getSandbox() {
        return mSandbox;
    }

    @SuppressWarnings("unchecked")
    public T setSandbox(ISandbox sandbox) {
        mSandbox = sandbox;
        // The cast is unchecked, so T must be the subclass's own type for chaining to hold.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T clone() {
        try {
            // Shallow copy: the clone shares mSandbox until setSandbox is called on it.
            return (T) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while Cloneable is implemented; rethrown unchecked so clone needs no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
