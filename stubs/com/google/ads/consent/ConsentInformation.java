/*
 * Stand-in for Google's ad-consent service (com.google.ads.consent, not served, and not rebuilt here).
 * It keeps the consent status on the device and answers at once, without a server: consent is not
 * required (the user is not in the EEA) unless setLocationInEea(true) is called, which only a test does.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentInformation {
    private final SharedPreferences store;

    private ConsentInformation(Context context) {
        store = context.getApplicationContext().getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return store.getBoolean("in_eea", false);
    }

    public void setLocationInEea(boolean inEea) {
        store.edit().putBoolean("in_eea", inEea).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        store.edit().putString("status", status.name()).apply();
    }
}
