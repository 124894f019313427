/*
 * Wraps one value that a caller can read and replace, so code such as a lambda can change a value
 * it cannot reassign directly.
 */
package br.com.zenlato.smartTruco.util;

/**
 * A mutable box for one value.
 */
public class ValueHolder<T> {

    private T mValue;

    public ValueHolder(T value) {
        mValue = value;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }
}
