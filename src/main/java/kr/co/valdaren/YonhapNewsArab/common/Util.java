/*
 * Small helpers: a connectivity check, image URL resolution against the production Retrofit base
 * URL, and debug logging under the App tag.
 */
package kr.co.valdaren.YonhapNewsArab.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import kr.co.valdaren.YonhapNewsArab.net.service.ApiClientService;

public class Util {
    public static boolean isConnectNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null NetworkInfo, given when no network is active, counts as offline.
        return info != null && info.isConnected();
    }

    /** A bare path is taken after the production server's base URL. */
    public static String getImagePath(String img) {
        return String.valueOf(ApiClientService.retrofit.baseUrl().resolve(img));
    }

    public static void Log(String message) {
        android.util.Log.d("App", message);
    }
}
