/* Stand-in for Google Mobile Ads (not served on Maven Central): an ad request. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** An ad loads only while the device has a connected network. */
    static boolean canLoad(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
