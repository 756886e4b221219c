/*
 * Places one AdMob banner into the activity's ad_layout container and removes it again. showBanner
 * first checks whether the current time is before a fixed cutoff, and while it is, no banner
 * loads. Debug builds with toast debugging never count as being before the cutoff. loadBanner
 * reuses an AdView that is already the single child of the container, or else adds a new one,
 * fills in size and unit id only if they are unset, then requests an ad. hideBanner destroys and
 * removes that child, and ActivityTracker just forwards to showBanner and hideBanner.
 */
package com.zenvevia.tst.apps.util

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.zenvevia.tst.apps.AppRepository
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.log.Logger
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

object AdBanner {
    private val TAG = "Ad"

    /**
     * Epoch milliseconds, compared against System.currentTimeMillis in isBeforePromotionEnd.
     */
    private val promotionEnd = 1559360340000L

    private fun nonPersonalAdsBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("npa", "1")
        return bundle
    }

    private fun destroyBanner(activity: Activity) {
        activity.findViewById<LinearLayout>(R.id.ad_layout)?.let {
            // Only a container with exactly one child is cleared, and any other child count is
            // left untouched. A failed cast or destroy is swallowed so removeAllViews still runs.
            if (it.childCount == 1) {
                try {
                    (it.getChildAt(0) as AdView).destroy()
                } catch (ignored: Throwable) {
                }
                it.removeAllViews()
            }
        }
    }

    private fun getBannerSize(activity: Activity): AdSize {
        return AdSize.SMART_BANNER
    }

    fun showBanner(act: Activity) {
        if (!isInPromotion(act)) {
            loadBanner(act, null)
        }
    }

    fun isInPromotion(act: Activity): Boolean {
        val now = System.currentTimeMillis()

        // Debug builds with toast debugging skip the date check, so banners show while testing.
        if (Logger.DEBUG && Logger.DEBUG_TOAST) {
            return false
        }

        if (isBeforePromotionEnd(now)) {
            if (Logger.DEBUG) Logger.verbose(TAG, "still in promotion stage :-)")
            return true
        } else {
            return false
        }
    }

    private fun isBeforePromotionEnd(now: Long): Boolean {
        // The difference is negative for any time strictly earlier than promotionEnd. At exactly
        // promotionEnd it is 0, so the result is false and banners load.
        return now - promotionEnd < 0
    }

    /** Shows the banner on an activity's screen while it is tracked, and removes it when it is untracked. */
    object ActivityTracker {
        fun track(act: Activity) = showBanner(act)

        fun untrack(act: Activity) = hideBanner(act)
    }

    fun hideBanner(act: Activity) {
        try {
            destroyBanner(act)
        } catch (ignored: Throwable) {
        }

    }

    @JvmOverloads
    private fun loadBanner(activity: Activity, fallbackErrorCode: String?) {
        val adLayout = activity.findViewById<LinearLayout>(R.id.ad_layout)
        if (adLayout != null) {
            val bannerSize = getBannerSize(activity)
            var adView: AdView? = null
            var existInContainer = false
            // Reusing the AdView already in the container keeps repeated showBanner calls from
            // stacking banners.
            if (adLayout.childCount == 1 && adLayout.getChildAt(0) is AdView) {
                adView = adLayout.getChildAt(0) as AdView
                existInContainer = true
            } else {
                adView = AdView(activity)
            }
            // A reused AdView keeps any size and unit id it already has, and only null values are
            // filled in.
            if (adView!!.adSize == null) {
                adView.adSize = bannerSize
            }
            if (adView.adUnitId == null) {
                adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            }

            if (!existInContainer) {
                adLayout.addView(adView)
            }

            val builder = AdRequest.Builder()
                .addTestDevice("04C1C90D45D09C553FA5AD04E4691891")
                .addTestDevice("E63C4B671B71B45E5550175612758FB1")
                .addTestDevice("B9A637F269456A4BE821FB944CB907AF")
                .addTestDevice("E887D74907A61679C163C47E4203DE93")
                .addTestDevice("FF3CFD11640F9A069B503486E2B3D50F")
            // When the stored setting is true, the request carries the npa extra through the AdMob
            // adapter's network extras.
            if (AppRepository(activity).showNonPersonalAds().get()) {
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, nonPersonalAdsBundle())
            }
            adView.loadAd(builder.build())
        }
    }
}
