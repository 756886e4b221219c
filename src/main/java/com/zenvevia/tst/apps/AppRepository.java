package com.zenvevia.tst.apps;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/** The app's preferences (the settings screen uses the same "Prefs" file). */
public final class AppRepository extends SharedPreferencesHelper {
    public AppRepository(Context context) {
        super(context.getSharedPreferences("Prefs", 0));
    }

    /** Sort order of the installed apps, such as "name_asc". */
    public StringPrefField sortUpdatePref() {
        return stringField("sortUpdatePref", "name_asc");
    }

    /** Sort order of the archived apks. */
    public StringPrefField sortModifiedPref() {
        return stringField("sortModifiedPref", "lastmodified_desc");
    }

    public BooleanPrefField isConsentRequired() {
        return booleanField("isConsentRequired", false);
    }

    public BooleanPrefField showNonPersonalAds() {
        return booleanField("showNonPersonalAds", false);
    }
}
