/*
 * Drives one owner through State objects: changeToState finishes the current state, records it as
 * previous and starts the new one; update runs the current state's execute; handleMessage forwards
 * telegrams with the owner. setInitialState starts a state without finishing any earlier one, and
 * the plain setters swap references without any lifecycle call.
 */
package br.com.zenlato.statemachine.core;

public class StateMachine<T> {

    private T mOwner;

    private State<T> mCurrentState;
    private State<T> mPreviousState;

    public StateMachine(T owner) {
        mOwner = owner;
    }

    public T getOwner() {
        return mOwner;
    }

    public void setOwner(T owner) {
        mOwner = owner;
    }

    public State getPreviousState() {
        return mPreviousState;
    }

    public void setPreviousState(State previousState) {
        mPreviousState = previousState;
    }

    public State getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(State newState) {
        mCurrentState = newState;
    }

    public void setInitialState(State initialState) {
        mCurrentState = initialState;
        mPreviousState = null;
        mCurrentState.onStart();
    }

    public void changeToState(State newState) {

        if (mCurrentState != null) {
            mCurrentState.onFinish();
        }

        mPreviousState = mCurrentState;

        mCurrentState = newState;

        // newState must not be null; its onStart runs only after the old state has finished.
        mCurrentState.onStart();
    }

    public void update() {

        if (mCurrentState != null) {
            mCurrentState.execute();
        }
    }

    public boolean isInState(Class stateClass) {
        // Matches the exact class only, so an instance of a subclass of stateClass gives false.
        return mCurrentState == null ? false : mCurrentState.getClass().equals(stateClass);
    }

    public boolean wasInState(Class stateClass) {
        return mPreviousState == null ? false : mPreviousState.getClass().equals(stateClass);
    }

    public boolean handleMessage(Telegram telegram) {
        // Requires a current state; before setInitialState or changeToState this dereferences
        // null.
        return mCurrentState.onMessageReceived(mOwner, telegram);
    }
}
