/*
 * Runs the consent flow with the consent SDK and a material-dialogs prompt. Its context and
 * preferences come from the @RootContext and @Pref fields, or are set directly by a subclass.
 * updateConsentInfo starts the flow: its listener either writes the preference from the stored
 * status or opens the dialog, and both dialog buttons go through keepConsent. resetConsent only
 * clears the stored status, so the next updateConsentInfo asks again when consent is required.
 */
package com.zenvevia.tst.apps.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.zenvevia.tst.apps.AppRepository;
import com.zenvevia.tst.apps.R;
import com.zenvevia.tst.apps.log.Logger;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Asks the ad-consent service whether the user must consent to personalised ads, asks the user when
 * so, and keeps the answer in the preferences (isConsentRequired, showNonPersonalAds).
 */
@EBean
public class ConsentManager {
    private static final String PUBLISHER_ID = "pub-0000000000000000";

    @RootContext
    Context context;

    @Pref
    AppRepository prefs;

    public void updateConsentInfo() {
        final ConsentInformation info = ConsentInformation.getInstance(context);
        info.requestConsentInfoUpdate(new String[]{PUBLISHER_ID}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                // isConsentRequired is written on every successful update, before any branch, so
                // it always holds the latest location answer.
                boolean required = info.isRequestLocationInEeaOrUnknown();
                prefs.isConsentRequired().put(required);
                if (!required) {
                    // Outside the region personalised ads are allowed, so the flag is cleared
                    // whatever status is stored.
                    prefs.showNonPersonalAds().put(false);
                } else if (status == ConsentStatus.UNKNOWN) {
                    // Only an unknown status opens the dialog; a stored answer is reused without
                    // asking.
                    askForConsent(info);
                } else {
                    // NON_PERSONALIZED sets the flag to true and PERSONALIZED sets it to false.
                    prefs.showNonPersonalAds().put(status == ConsentStatus.NON_PERSONALIZED);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                // On failure the preferences keep their previous values.
                Logger.debug("ConsentManager", "consent info update failed: " + reason);
            }
        });
    }

    public void resetConsent() {
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    private void askForConsent(final ConsentInformation info) {
        // cancelable(false) stops back presses and outside taps from closing the dialog, so it
        // closes through one of the two buttons, and each button records an answer.
        new MaterialDialog.Builder(context)
                .content(R.string.consent_question)
                .cancelable(false)
                .positiveText(R.string.consent_personalized)
                .onPositive((dialog, which) -> keepConsent(info, ConsentStatus.PERSONALIZED))
                .negativeText(R.string.consent_non_personalized)
                .onNegative((dialog, which) -> keepConsent(info, ConsentStatus.NON_PERSONALIZED))
                .show();
    }

    private void keepConsent(ConsentInformation info, ConsentStatus status) {
        // The status is stored in the SDK as well as in the preference, so the next update finds
        // it known and doesn't ask again.
        info.setConsentStatus(status);
        prefs.showNonPersonalAds().put(status == ConsentStatus.NON_PERSONALIZED);
    }
}
