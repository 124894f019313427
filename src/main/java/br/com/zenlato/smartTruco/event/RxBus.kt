/*
 * Broadcasts posted events through one serialized PublishSubject. Posts from any thread reach
 * observers one at a time, and an observer only gets events posted after it subscribes.
 */
package br.com.zenlato.smartTruco.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus on RxJava 2: posted events reach the observers of their class.
 */
object RxBus : EventBus {

    private val subject = PublishSubject.create<Any>().toSerialized()

    override fun post(event: Any) {
        subject.onNext(event)
    }

    /**
     * ofType passes instances of the class and of its subclasses, cast to T.
     */
    fun <T : Any> observe(eventClass: Class<T>): Observable<T> = subject.ofType(eventClass)
}
