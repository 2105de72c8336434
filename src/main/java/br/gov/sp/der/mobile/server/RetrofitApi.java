/*
 * Declares the Retrofit HTTP contract used by RetrofitServer and RetrofitImageServer. It has
 * twelve GET calls that splice a caller-built text message into a fixed path under MF/Send and
 * answer with a ServerResponse. It also has seven POST calls under CMExt that send a model object
 * as the JSON body. RetrofitServer exposes the GET methods and RetrofitImageServer the POST
 * methods. Each builds its own implementation of this interface against the same configurable base
 * URL.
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitApi {

    @GET("MF/Send/WP03      CADPAEAND1{content}")
    Call<ServerResponse> sendMainframe(@Path("content") String message);

    @GET("MF/Send/WP04      CADPAEAND1{content}")
    Call<ServerResponse> sendMainframeWP04(@Path("content") String message);

    @GET("MF/Send/WP07      CADPAEAND1{content}")
    Call<ServerResponse> sendMainframeWP07(@Path("content") String message);

    /**
     * Unlike the other GET calls, this path repeats its fixed segment after {content}, so the
     * message is enclosed on both sides; WP14 below does the same.
     */
    @GET("MF/Send/WP06      CADPAEAND1{content}CADPAEAND1")
    Call<ServerResponse> sendMainframeWP06(@Path("content") String message);

    @GET("MF/Send/WP14      CADPAEAND1{content}CADPAEAND1")
    Call<ServerResponse> sendMainframeWP14(@Path("content") String message);

    @GET("MF/Send/WD10      CADDEFAND1{content}")
    Call<ServerResponse> sendMainframeWD10(@Path("content") String message);

    @GET("MF/Send/WD11      CADDEFAND1{content}")
    Call<ServerResponse> sendMainframeWD11(@Path("content") String message);

    @GET("MF/Send/WD12      CADDEFAND1{content}")
    Call<ServerResponse> sendMainframeWD12(@Path("content") String message);

    @GET("MF/Send/WR10      CADRECAND1{content}")
    Call<ServerResponse> sendMainframeWR10(@Path("content") String message);

    @GET("MF/Send/WR11      CADRECAND1{content}")
    Call<ServerResponse> sendMainframeWR11(@Path("content") String message);

    @GET("MF/Send/WR12      CADRECAND1{content}")
    Call<ServerResponse> sendMainframeWR12(@Path("content") String message);

    @GET("MF/Send/LIA2      INDCONAND1{content}")
    Call<ServerResponse> sendMainframeLIA2(@Path("content") String message);

    /**
     * The body object is serialized to JSON by Gson, while the String reply is read as raw text by
     * the ScalarsConverterFactory that RetrofitImageServer registers.
     */
    @POST("CMExt/PAE/adicionar")
    Call<String> adicionar(@Body PAEImagens paeImagens);

    /**
     * Each GerarPdf call posts a protocol model and maps the JSON reply onto ProtocoloResponse
     * through Gson.
     */
    @POST("CMExt/PAE/GerarPdf/protocolo")
    Call<ProtocoloResponse> getProtocoloPdf(@Body PAEProtocolo protocolo);

    @POST("CMExt/IndicacaoCondutor/GerarPdf/protocolo")
    Call<ProtocoloResponse> getProtocoloIndicacaoPdf(@Body IndicacaoPDFRequest protocolo);

    @POST("CMExt/Defesa/adicionar")
    Call<String> adicionarDefesa(@Body DefesaImagens defesaImagens);

    @POST("CMExt/Defesa/GerarPdf/protocolo")
    Call<ProtocoloResponse> getProtocoloDefesaPdf(@Body DefesaProtocolo protocolo);


    @POST("CMExt/Recurso/adicionar")
    Call<String> adicionarRecurso(@Body RecursoImagens recursoImagens);

    @POST("CMExt/Recurso/GerarPdf/protocolo")
    Call<ProtocoloResponse> getProtocoloRecursoPdf(@Body RecursoProtocolo protocolo);


}
