/*
 * Lets code post events through an interface; RxBus is the one shared instance.
 */
package br.com.zenlato.smartTruco.event;

/**
 * Posts events to whoever observes them. RxBus is the app's bus.
 */
public interface EventBus {

    EventBus RxBus = br.com.zenlato.smartTruco.event.RxBus.INSTANCE;

    void post(Object event);
}
