/*
 * Lazily built singleton that sends image batches and PDF protocol requests to the POST endpoints
 * of RetrofitApi and hands each reply to a caller's callback. The constructor builds an OkHttp
 * client with long timeouts and a Basic credential passed to AuthenticationInterceptor. It then
 * builds a Retrofit instance whose base URL comes from the der.server system property, with a
 * built-in default. Every public method only creates the call and enqueues it, so work runs
 * asynchronously and results, including failures, arrive in the Callback.
 */
package br.gov.sp.der.mobile.server;

import br.gov.sp.der.mobile.model.DefesaImagens;
import br.gov.sp.der.mobile.model.DefesaProtocolo;
import br.gov.sp.der.mobile.model.IndicacaoPDFRequest;
import br.gov.sp.der.mobile.model.PAEImagens;
import br.gov.sp.der.mobile.model.PAEProtocolo;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.RecursoImagens;
import br.gov.sp.der.mobile.model.RecursoProtocolo;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitImageServer {

    private static RetrofitImageServer retrofitServer;

    /**
     * Static, so each construction, including a direct call to the public constructor, replaces
     * the API used by every instance.
     */
    private static RetrofitApi retrofitApi;

    public RetrofitImageServer() {
        String credential = Credentials.basic("USERNAME", "PASSWORD");

        // 60 * 6 gives 360 seconds each for read, connect and write, three times the limits used
        // by RetrofitServer.
        OkHttpClient client = new OkHttpClient.Builder().
                readTimeout(60 * 6, TimeUnit.SECONDS).
                connectTimeout(60 * 6, TimeUnit.SECONDS).
                writeTimeout(60 * 6, TimeUnit.SECONDS).
                addInterceptor(new AuthenticationInterceptor(credential)).build();

        // Scalars is registered before Gson, and Retrofit uses the first factory that accepts a
        // type. So String replies are read as plain text, while Gson, which accepts any type,
        // handles the model bodies and ProtocoloResponse.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("der.server", "https://server.example/SGMICM/rs/")).
                addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).
                client(client).build();

        retrofitApi = retrofit.create(RetrofitApi.class);
    }

    /**
     * Creates the instance on first use and reuses it afterwards, so the system property and
     * timeouts are read only once unless the constructor is called directly.
     */
    public static RetrofitImageServer getInstance() {
        if (retrofitServer == null)
            retrofitServer = new RetrofitImageServer();
        return retrofitServer;
    }

    /**
     * Enqueue returns at once. Retrofit then calls onResponse for any HTTP reply, including error
     * status codes, and onFailure for network or conversion errors.
     */
    public void sendImages(PAEImagens paeImagens, Callback<String> callback) {
        retrofitApi.adicionar(paeImagens).enqueue(callback);
    }

    public void sendImagesDefesa(DefesaImagens defesaImagens, Callback<String> callback) {
        retrofitApi.adicionarDefesa(defesaImagens).enqueue(callback);
    }

    public void sendImagesRecursos(RecursoImagens recursoImagens, Callback<String> callback) {
        retrofitApi.adicionarRecurso(recursoImagens).enqueue(callback);
    }

    public void getProtocoloPdf(PAEProtocolo paeProtocolo, Callback<ProtocoloResponse> callback) {
        retrofitApi.getProtocoloPdf(paeProtocolo).enqueue(callback);
    }

    public void getProtocoloIndicacaoPdf(IndicacaoPDFRequest indicacaoProtocolo, Callback<ProtocoloResponse> callback) {
        retrofitApi.getProtocoloIndicacaoPdf(indicacaoProtocolo).enqueue(callback);
    }

    public void getProtocoloDefesaPdf(DefesaProtocolo defesaProtocolo, Callback<ProtocoloResponse> callback) {
        retrofitApi.getProtocoloDefesaPdf(defesaProtocolo).enqueue(callback);
    }

    public void getProtocoloRecursoPdf(RecursoProtocolo recursoProtocolo, Callback<ProtocoloResponse> callback) {
        retrofitApi.getProtocoloRecursoPdf(recursoProtocolo).enqueue(callback);
    }


}
