package com.zenvevia.tst.apps.resource;

/**
 * A null content and an already-taken event both give null from takeContent.
 */
public class Event<T> {

    private final T content;
    private boolean handled = false;

    public Event(T content) {
        this.content = content;
    }

    // Hands out the content only once; later calls return null.
    public final T takeContent() {
        if (handled) return null;
        handled = true;

        return content;
    }

}
