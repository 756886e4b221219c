/*
 * Pairs a one-time Event payload with a status of SUCCESS, ERROR or NORMAL. The status is fixed at
 * construction, and a null status throws.
 */
package com.zenvevia.tst.apps.resource;

import kotlin.jvm.internal.Intrinsics;

public class Resource<T> extends Event<T> {

    private final Status status;

    public Resource(Status type, T content) {
        super(content);

        Intrinsics.checkParameterIsNotNull(type, "type");
        this.status = type;
    }

    public final Status getStatus() {
        return status;
    }

    public enum Status {
        SUCCESS, ERROR, NORMAL
    }

}
