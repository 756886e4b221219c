/*
 * Wraps content in a Resource whose status is fixed to ERROR.
 */
package com.zenvevia.tst.apps.resource;

public final class ErrorResource<T> extends Resource<T> {

    public ErrorResource(T content) {
        super(Resource.Status.ERROR, content);
    }

}
