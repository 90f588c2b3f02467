/*
 * Sets up process-wide state at start. It parses the raw app_config JSON into a
 * MobileAppConfigModel, which getMobileAppConfig returns, and registers one Picasso instance for
 * image loading. setBadge stores a badge count under the BADGE preference key.
 */
package kr.co.valdaren.YonhapNewsArab;

import android.app.Application;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;

import kr.co.valdaren.YonhapNewsArab.common.SharedData;
import kr.co.valdaren.YonhapNewsArab.net.model.MobileAppConfigModel;

public class YonhapApplication extends Application {
    MobileAppConfigModel mMobileAppConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so screens can read the config at once.
        mMobileAppConfig = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.app_config)), MobileAppConfigModel.class);
        // Picasso's content provider may not have run yet, so its instance is set here.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }

    public MobileAppConfigModel getMobileAppConfig() {
        return mMobileAppConfig;
    }

    public void setBadge(int count) {
        SharedData.setSharedData(this, "BADGE", count);
    }
}
