/*
 * Builds a ConsentManager without annotation processing by setting its context and a new
 * AppRepository directly. The constructor is private, so create is the only way in.
 */
package com.zenvevia.tst.apps.util;

import android.content.Context;

import com.zenvevia.tst.apps.AppRepository;

public final class ConsentManagerImpl extends ConsentManager {

    private ConsentManagerImpl(Context context) {
        this.context = context;
        this.prefs = new AppRepository(context);
    }

    public static ConsentManagerImpl create(Context context) {
        return new ConsentManagerImpl(context);
    }
}
