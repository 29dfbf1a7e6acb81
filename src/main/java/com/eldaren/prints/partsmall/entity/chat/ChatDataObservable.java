/*
 * Keeps a list of ChatObserver listeners on top of android.database.Observable. The untyped
 * register and unregister overrides cast their argument and pass it to addDataObserver and
 * removeDataObserver, which update the inherited list.
 */
package com.eldaren.prints.partsmall.entity.chat;

import android.database.Observable;

public class ChatDataObservable extends Observable {
    static final String tag = ChatDataObservable.class.getSimpleName();

    @Override
    public void registerObserver(Object observer) {
        // Anything that is not a ChatObserver fails here with a ClassCastException before the list
        // is touched.
        addDataObserver((ChatObserver) observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        removeDataObserver((ChatObserver) observer);
    }


    public void addDataObserver(ChatObserver observer) {
        // The base Observable rejects a null or already registered observer with an
        // IllegalArgumentException.
        super.registerObserver(observer);
    }

    public void removeDataObserver(ChatObserver observer) {
        // The base Observable throws IllegalStateException for an observer that was never
        // registered.
        super.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        super.unregisterAll();
    }
}
