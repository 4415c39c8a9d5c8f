/*
 * Static helpers that load an AdMob banner into the activity's R.id.adView and keep a persistent
 * count of banner loads in ProfilePreferences under the key "AdMobCount". loadBanner needs a
 * layout containing that view, and each call raises the count by one. getAdCount reads the count
 * and resetAdCount sets it back to zero.
 */
package xtream.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

@SuppressLint("StaticFieldLeak")
public class AnalyticsHelper {

    private static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    private static String appId = "YOUR_ADMOB_APP_ID";

    public static void loadBanner(Activity activity) {

        MobileAds.initialize(activity, appId);
        AdView mAdView = activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Size and unit id are set before loadAd, as an AdView needs both before it can request an
        // ad.
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adUnitId);
        mAdView.loadAd(adRequest);
        // Counts each load request made, whether or not an ad is then shown.
        incrementAdCount(activity);
    }

    public static void incrementAdCount(Context mContext) {
        ProfilePreferences Pref = ProfilePreferences.getInstance(mContext);
        Pref.putInt("AdMobCount", Pref.getInt("AdMobCount") + 1);
    }

    public static int getAdCount(Context mContext) {
        ProfilePreferences Pref = ProfilePreferences.getInstance(mContext);
        return Pref.getInt("AdMobCount");
    }

    public static void resetAdCount(Context mContext) {
        ProfilePreferences Pref = ProfilePreferences.getInstance(mContext);
        Pref.putInt("AdMobCount", 0);
    }
}
