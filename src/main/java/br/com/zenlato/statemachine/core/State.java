/*
 * Base for one state of an owner of type T: StateMachine calls onStart on entry, execute on each
 * update, onFinish on exit, and passes telegrams to onMessageReceived. Subclasses may set mHandler
 * for delayed work, which cancelHandlerTasks clears; with no handler it does nothing.
 */
package br.com.zenlato.statemachine.core;

import android.os.Handler;

public abstract class State<T> {

    private T mOwner;
    protected Handler mHandler;

    public State(T owner) {
        mOwner = owner;
    }

    public abstract void onStart();
    public abstract void execute();
    public abstract void onFinish();
    public abstract boolean onMessageReceived(T owner, Telegram telegram);

    public T getOwner() {
        return mOwner;
    }

    public void setOwner(T owner) {
        mOwner = owner;
    }

    /**
     * Cancels all tasks and callbacks scheduled with the Handler.
     */
    public void cancelHandlerTasks() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
