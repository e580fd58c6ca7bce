/*
 * Runs the cocos2d-x game activity, loads the native library, and drives a banner ad, an
 * interstitial ad and Flurry sessions around the lifecycle. onCreate stores the context in XEngine
 * and in the static thiz before building ads, because NetUtil and the static helpers read them.
 * The static methods share static ad state and post their UI work through thiz, so most of them
 * check it first. Each stop ends the Flurry session and, once only, broadcasts a launcher shortcut
 * request.
 */
package com.galtenia.levelviewer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.engine.XEngine;
import com.engine.network.AsyncHttpPost;
import com.engine.network.NetUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
    static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    static final String ADMOB_BANNERID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    static final String ADMOB_INTERSTITIALID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";


    static {
        // Loads the native library when the class is first initialised, before any instance
        // exists.
        System.loadLibrary("game");
    }

    /**
     * Pixel height of the smart banner, set in createBannerAD; it stays 0 until then and is what
     * getADHeight returns.
     */
    private static int adHeight = 0;
    private static AdView adview = null;
    private static InterstitialAd mTextInterstitial = null;
    /**
     * Set by the interstitial listener: true after a load succeeds, false after one fails; showing
     * or closing the ad does not clear it.
     */
    private static boolean mTextInterstitialReady = false;
    /**
     * Scene label from the most recent showTextInterstitialAD call, sent in the click report.
     */
    private static String mTextInterstitialShowScene = "";

    static final String TAG = "cocos2d";
    /**
     * Holds the Wi-Fi state seen in onCreate; OnNetConnected sets it true after reloading, so it
     * reloads at most once.
     */
    static boolean mIsNetworkConnected = false;
    /**
     * Set only after both ad objects exist, so OnNetConnected never reloads before they are built.
     */
    static boolean mIsADCreated = false;
    /**
     * Most recent instance; the static helpers run UI work through it.
     */
    public static MainActivity thiz = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading image is set but hidden here; onStart and onResume show it, and
        // showLoadingBackground toggles it later.
        mBackgroundView.setImageResource(R.drawable.loading);
        mBackgroundView.setVisibility(View.GONE);
        // Must come before NetUtil.isNetworkAvailable below, which reads the context from XEngine.
        XEngine.setContext(this);
        thiz = this;

        createBannerAD(ADMOB_BANNERID);

        createTextInterstitialAD(ADMOB_INTERSTITIALID);
        mIsADCreated = true;
        mIsNetworkConnected = NetUtil.isNetworkAvailable();

        // Ads are requested even when Wi-Fi was down; the flag above only decides whether
        // OnNetConnected tries again.
        loadAD();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBackgroundView.setVisibility(View.VISIBLE);
        FlurryAgent.onStartSession(this, FLURRY_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {

        super.onStop();

        FlurryAgent.onEndSession(this);

        // Called on every stop, but the saved flag limits the broadcast to the first time.
        addShortcut();
    }

    /**
     * Reloads both ads when the network comes up after onCreate saw none: with the flag false it
     * calls loadAD and sets the flag, so a second call does nothing.
     */
    public static void OnNetConnected() {
        if (thiz != null && mIsADCreated) {
            if (!mIsNetworkConnected) {
                thiz.loadAD();
                mIsNetworkConnected = true;
            }
        }
    }

    private void createBannerAD(String adid) {
        adview = new AdView(this);
        adview.setAdSize(AdSize.SMART_BANNER);
        adview.setAdUnitId(adid);
        // Height comes from the smart-banner size for this display, read before layout, and is
        // cached for getADHeight.
        adHeight = adview.getAdSize().getHeightInPixels(this);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL);
        // The banner sits bottom-centre over the game view and stays hidden until
        // showBannerAd(true).
        addContentView(adview, layout);
        adview.setVisibility(View.GONE);
    }

    private void createTextInterstitialAD(String adid) {
        mTextInterstitial = new InterstitialAd(this);
        mTextInterstitial.setAdUnitId(adid);

        // The listener keeps mTextInterstitialReady in step with load results and requests a new
        // ad each time one is closed.
        mTextInterstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                mTextInterstitialReady = true;
            }

            public void onAdFailedToLoad(int errorCode) {
                mTextInterstitialReady = false;
            }

            public void onAdClosed() {
                loadTextInterstitialAD(); // 预加载下一个广告
            }

            @Override
            public void onAdLeftApplication() {
                // The click is reported with the scene stored by the most recent
                // showTextInterstitialAD call and a fixed version tag.
                final String data = "info={\"appid\":\"YOUR_APP_ID\",\"version\":\"20141206\",\"event\":\"TextInterstitialClicked\",\"scene\":\"" + mTextInterstitialShowScene + "\"}";
                thiz.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AsyncHttpPost reportTextInterstitialClicked = new AsyncHttpPost();
                        reportTextInterstitialClicked.execute("http://report.example:8080/report", data);
                    }
                });
            }
        });
    }

    /**
     * Each loader posts its request to the UI thread, so this can be called from any thread, as
     * OnNetConnected does.
     */
    public void loadAD() {
        loadBannerAD();
        loadTextInterstitialAD();
    }

    private void loadBannerAD() {

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A fresh request on each call; exceptions are printed and swallowed so the
                    // game keeps running without ads.
                    adview.loadAd(new AdRequest.Builder().build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    public void loadTextInterstitialAD() {

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mTextInterstitial.loadAd(new AdRequest.Builder().build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Ends the whole process, so static fields such as thiz never outlive this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed(); // 默认退出回调

    }

    /**
     * Visibility changes run on the UI thread; before onCreate sets thiz the call is dropped.
     */
    private static void showBannerAd(final boolean show) {
        if (thiz != null) {
            thiz.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        adview.setVisibility(View.VISIBLE);
                    } else {
                        adview.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private static void showTextInterstitialAD(String scene) {
        // Stored even when no instance exists, so a later click report still carries it.
        mTextInterstitialShowScene = scene;
        if (thiz != null) {
            thiz.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows only an ad that has finished loading; otherwise the request is skipped
                    // without notice.
                    if (mTextInterstitial.isLoaded()) {
                        mTextInterstitial.show();
                    }
                }
            });
        }
    }

    /**
     * Returns the listener's flag, which can still read true after the ad was shown and closed,
     * until a later load fails.
     */
    private static boolean isTextInterstitialADReady() {
        return mTextInterstitialReady;
    }

    private static void showExitDialog2() {
        if (thiz != null) {
            // Passes an empty title and a fixed prompt to the base activity's exit dialog.
            thiz.showExitDialog("", "Quit Game?");
        }
    }

    private static String getUUID() {
        // A new random UUID on every call, not a stored identifier.
        return UUID.randomUUID().toString();
    }

    private void addShortcut() {
        // The flag is saved before the broadcast, so later stops skip it even if the launcher
        // ignored the request.
        SharedPreferences prefs = getSharedPreferences("app.xml", MODE_PRIVATE);
        boolean shortcut = prefs.getBoolean("shortcut", false);
        if (!shortcut) {
            prefs.edit().putBoolean("shortcut", true).commit();

            Context context = getApplicationContext();
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutintent
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            // Asks launchers that honour this extra not to add a second icon.
            shortcutintent.putExtra("duplicate", false);
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setClass(context, MainActivity.class);
            // Tapping the shortcut starts this activity with a main action.
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
                    .fromContext(this, R.drawable.icon);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            context.sendBroadcast(shortcutintent);
        }
    }

    private static int getADHeight() {
        return adHeight;
    }

    /**
     * Starts AsyncHttpPost with the url and body through runOnUiThread on thiz, like the click
     * report.
     */
    private static void postData(final String url, final String data) {
        thiz.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncHttpPost httpPost = new AsyncHttpPost();
                httpPost.execute(url, data);
            }
        });
    }

    /**
     * Toggles the loading image on the UI thread; before onCreate sets thiz the call is dropped.
     */
    private static void showLoadingBackground(final boolean show) {
        if (thiz != null) {
            thiz.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        thiz.mBackgroundView.setVisibility(View.VISIBLE);
                    } else {
                        thiz.mBackgroundView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Renames only when the source exists; returns false when it is missing or File.renameTo
     * reports failure.
     */
    private static boolean renameFile(String srcpath, String newpath) {
        Log.d(TAG, "renameFile:" + srcpath + "," + newpath);
        boolean result = false;
        File src = new File(srcpath);
        File newf = new File(newpath);
        if (src.exists()) {
            result = src.renameTo(newf);
        }
        return result;
    }
}
