/*
 * Lazily built singleton that forwards text messages to the mainframe GET endpoints of RetrofitApi
 * and delivers each parsed ServerResponse to a caller's callback. Its setup mirrors
 * RetrofitImageServer but uses 120-second timeouts and only the Gson converter, matching the JSON
 * ServerResponse every call here expects. Each sendMainframe method maps one-to-one to the
 * interface method with the same suffix. The caller must already have built the message in the
 * layout that endpoint expects, because nothing here pads, checks or alters it.
 */
package br.gov.sp.der.mobile.server;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServer {

    private static RetrofitServer retrofitServer;

    /**
     * Separate from RetrofitImageServer's field; each construction of this class overwrites it for
     * all instances of this class.
     */
    private static RetrofitApi retrofitApi;

    public RetrofitServer() {
        String credential = Credentials.basic("USERNAME", "PASSWORD");

        OkHttpClient client = new OkHttpClient.Builder().
                readTimeout(120, TimeUnit.SECONDS).
                connectTimeout(120, TimeUnit.SECONDS).
                writeTimeout(120, TimeUnit.SECONDS).
                addInterceptor(new AuthenticationInterceptor(credential)).build();

        // Only Gson is registered, so every response body here is parsed as JSON into
        // ServerResponse.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("der.server", "https://server.example/SGMICM/rs/")).
                addConverterFactory(GsonConverterFactory.create()).
                client(client).build();

        retrofitApi = retrofit.create(RetrofitApi.class);
    }

    /**
     * Returns the instance made on first call; later calls reuse it, so the base URL and timeouts
     * are fixed after that unless the constructor is called directly.
     */
    public static RetrofitServer getInstance() {
        if (retrofitServer == null)
            retrofitServer = new RetrofitServer();
        return retrofitServer;
    }

    /**
     * Uses the WP03 path. The other sendMainframe methods differ only in which RetrofitApi method
     * they enqueue, and each returns before the reply arrives.
     */
    public void sendMainframe(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframe(message).enqueue(callback);
    }

    public void sendMainframeWP04(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWP04(message).enqueue(callback);
    }

    public void sendMainframeWP07(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWP07(message).enqueue(callback);
    }

    public void sendMainframeWP06(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWP06(message).enqueue(callback);
    }

    public void sendMainframeWP14(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWP14(message).enqueue(callback);
    }

    public void sendMainframeWD10(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWD10(message).enqueue(callback);
    }

    public void sendMainframeWD11(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWD11(message).enqueue(callback);
    }

    public void sendMainframeWD12(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWD12(message).enqueue(callback);
    }

    public void sendMainframeWR10(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWR10(message).enqueue(callback);
    }

    public void sendMainframeWR11(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWR11(message).enqueue(callback);
    }

    public void sendMainframeWR12(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeWR12(message).enqueue(callback);
    }

    public void sendMainframeLIA2(String message, Callback<ServerResponse> callback) {
        retrofitApi.sendMainframeLIA2(message).enqueue(callback);
    }

}
