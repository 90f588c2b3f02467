package kr.co.valdaren.YonhapNewsArab.net.service;

import android.os.Handler;
import android.os.Looper;

import kr.co.valdaren.YonhapNewsArab.net.model.PushModel;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiClientService {
    // The base URLs are settings (system properties), by default on this machine.
    Retrofit retrofit = create(System.getProperty("api.url", "http://localhost:8080/"));
    Retrofit retrofit_QA = create(System.getProperty("api.url.qa", "http://localhost:8080/qa/"));

    // Callbacks run on the main thread, as the fragment needs; Retrofit does so itself only on Dalvik.
    static Retrofit create(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    @GET
    Call<PushModel> getPushList(@Url String url);
}
