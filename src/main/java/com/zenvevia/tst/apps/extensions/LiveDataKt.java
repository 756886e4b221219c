/*
 * Small helpers around LiveData that read values with null fallbacks, count list contents and
 * create a pre-filled MutableLiveData. They also send log text and exceptions to Crashlytics,
 * prefixed with a Tagged object's tag.
 */
package com.zenvevia.tst.apps.extensions;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LiveDataKt {
    public static final <T> T valueOrNull(LiveData<T> liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "$this$get");
        return liveData.getValue();
    }

    /**
     * Falls back only on null: if the LiveData holds 0 or an empty list, that value is returned
     * instead of def.
     */
    public static final <T> T valueOrDefault(LiveData<T> liveData, T def) {
        Intrinsics.checkParameterIsNotNull(liveData, "$this$get");
        T res = valueOrNull(liveData);
        return res == null ? def : res;
    }

    /**
     * Returns 0 both when no value has been set and when the list is empty.
     */
    public static final <T extends List<? extends E>, E> int countSafe(MutableLiveData<T> liveData) {
        int count;
        Intrinsics.checkParameterIsNotNull(liveData, "$this$countSafe");
        List list = liveData.getValue();
        if(list != null) {
            count = list.size();
        } else {
            count = 0;
        }

        return count;
    }

    /**
     * The receiver is only null-checked and never used; a fresh MutableLiveData holding value is
     * returned. LiveData.setValue must run on the main thread.
     */
    public static final <T> MutableLiveData<T> createLiveData(MutableLiveData<T> init, T value) {
        Intrinsics.checkParameterIsNotNull(init, "$this$init");
        MutableLiveData<T> liveData = new MutableLiveData<>();
        liveData.setValue(value);
        return liveData;
    }

    public static final void logException(Tagged tagged, Throwable e, String text) {
        Intrinsics.checkParameterIsNotNull(tagged, "$this$logException");
        Intrinsics.checkParameterIsNotNull(e, "e");
        if(text != null) {
            // The text is recorded first as a breadcrumb, so tag "Main" and text "x" log "Main:
            // x", and then the exception itself is recorded.
            Crashlytics.log(tagged.getLogTag() + ": " + text);
        }
        Crashlytics.logException(e);
    }

    public static final void logDebug(Tagged tagged, String text) {
        Intrinsics.checkParameterIsNotNull(tagged, "$this$logDebug");
        if(text != null) {
            Crashlytics.log(tagged.getLogTag() + ": " + text);
        }
    }

    public static final void logv(Tagged tagged, String text) {
        // Verbose logging does nothing beyond the receiver check.
        Intrinsics.checkParameterIsNotNull(tagged, "$this$logv");
    }

    public static final void logError(Tagged tagged, String text) {
        // Errors are logged the same way as debug text, as a Crashlytics breadcrumb rather than a
        // recorded exception.
        logDebug(tagged, text);
    }
}
