/*
 * Sends an appeal filing in two stages. First, a fixed-width WR11 text record built from the WR10
 * fields goes to the mainframe through RetrofitServer. Then the protocol year and number from that
 * reply are used to upload the base64 images through RetrofitImageServer. Each reply is cut at
 * fixed character offsets, and "00" in its first two characters means success. The progress
 * indicator stays up while control passes from the first callback into sendImage, which clears it
 * when the upload ends; every failure path ends in view.showError with progress hidden.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro;

import android.util.Log;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosAnexarContract;
import br.gov.sp.der.mobile.model.RecursoImagens;
import br.gov.sp.der.mobile.model.RecursoProtocolo;
import br.gov.sp.der.mobile.model.WR10VO;
import br.gov.sp.der.mobile.model.WR11VO;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadRecursosAnexarPresenter implements CadRecursosAnexarContract.presenter {

    CadRecursosAnexarContract.view view;

    /**
     * Offsets into the image-server reply used by sendImage. Each field is read from its offset
     * with a width fixed in the code: 10 for placa and AIT, 14 for protocolo, 8 for processo and
     * volume, 30 for nome and 1 for intempestivo. The reply must therefore be at least 117
     * characters long.
     */
    private int INDEX_PLACA = 36;
    private int INDEX_AIT = 46;
    private int INDEX_NUM_PROTOCOLO = 56;
    private int INDEX_PROCESSO = 70;
    private int INDEX_VOLUME = 78;
    private int INDEX_NOME = 86;
    private int INDEX_INTEMPESTIVO = 116;

    /**
     * The view is told to initialize its widgets as soon as the presenter is built, so it must be
     * ready for that call at construction time.
     */
    public CadRecursosAnexarPresenter(CadRecursosAnexarContract.view view) {
        this.view = view;
        view.initViews();
    }

    //Enviar dados para o mainframe
    @Override
    public void sendToMainFrame(final WR10VO wr10, final List<String> base64Images) {
        view.showProgress(true);

        // The nine WR10 fields are joined with no separators, so the mainframe reads them by
        // position. Each field must keep the width it had when it was sliced from the WR10 reply,
        // for example 10 characters for placa and 10 for AIT. The WR10 data and hora values are
        // not sent.
        String wr11 = String.format("%s%s%s%s%s%s%s%s%s",
                wr10.getPlaca(), wr10.getAit(), wr10.getMunicipio(), wr10.getDtInf(),
                wr10.getdTent(), wr10.getEnq(), wr10.getDcEnq(), wr10.getDescEnq(),
                wr10.getNome());

        // Filled in by the callback and then handed to sendImage; it is final so the anonymous
        // callback can capture it.
        final WR11VO wr11VO = new WR11VO();

        RetrofitServer.getInstance().sendMainframeWR11(wr11, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                try {
                    if (response.code() == 200) {
                        String responseText = response.body().getResponse();
                        // On success the reply holds data at 22–30, hora at 30–36, placa at 36–46,
                        // AIT at 46–56, ano and número do ofício at 56–70, protocol date and time
                        // at 70–84 and the intempestivo flag at 84. A reply shorter than 85
                        // characters throws StringIndexOutOfBoundsException, which the catch below
                        // turns into the generic error.
                        if (responseText.substring(0, 2).equals("00")) {
                            wr11VO.setData(responseText.substring(22, 30));
                            wr11VO.setHora(responseText.substring(30, 36));
                            wr11VO.setPlaca(responseText.substring(36, 46));
                            wr11VO.setAit(responseText.substring(46, 56));
                            wr11VO.setAnoOf(responseText.substring(56, 60));
                            wr11VO.setNumOf(responseText.substring(60, 70));
                            wr11VO.setDtProt(responseText.substring(70, 78));
                            wr11VO.setHrProt(responseText.substring(78, 84));
                            wr11VO.setIntempestivo(responseText.substring(84, 85));

                            // Progress is not cleared here because sendImage keeps it showing and
                            // hides it when the upload finishes.
                            sendImage(wr10, wr11VO, base64Images);
                        } else {
                            // A reply containing "WINDOW" gets the generic message. Otherwise the
                            // error code is read from characters 2–6 and the text from 6–79, and
                            // the text gets its accents restored by MyStringUtil.acentuarPalavras
                            // before display. A reply shorter than 79 characters lands in the
                            // catch.
                            if (responseText.contains("WINDOW")) {
                                view.showError("Erro", "Não foi possível realizar a operação.");
                            } else {
                                String code = responseText.substring(2, 6);
                                String errorMessage = responseText.substring(6, 79);
                                errorMessage = MyStringUtil.acentuarPalavras(errorMessage);
                                view.showError(code, errorMessage);
                            }
                            view.showProgress(false);
                        }
                    } else {
                        view.showError("Erro", "Não foi possível realizar a operação.");
                        view.showProgress(false);
                    }
                } catch (Exception e) { /* Resposta falhou */
                    view.showError("Erro", "Não foi possível realizar a operação.");
                    view.showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showError("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);
            }
        });
    }

    //Enviar a imagem
    private void sendImage(WR10VO wr10VO, final WR11VO wr11VO, List<String> base64Images) {
        view.showProgress(true);

        // Placa is trimmed and every space is removed from the AIT. For example, "AB 123456 "
        // becomes "AB123456", which drops the space that CadRecursosPesquisaPresenter inserts for
        // the mainframe. The protocol year and number come from the WR11 reply.
        RecursoImagens recursoImagens = new RecursoImagens(wr10VO.getPlaca().trim(), wr10VO.getAit().replace(" ", "").trim(),
                wr11VO.getAnoOf(), wr11VO.getNumOf(), "CADRECAND1", base64Images);

        RetrofitImageServer.getInstance().sendImagesRecursos(recursoImagens, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        RecursoProtocolo recursoProtocolo = new RecursoProtocolo();
                        // A null body makes the substring call below throw, which ends in the
                        // generic catch message.
                        String protocolo = response.body();

                        // A reply without "00" gets the corrupted-file message. The progress
                        // indicator is cleared by the finally block.
                        if (protocolo.substring(0, 2).equals("00")) { //Sucesso

                            //Corte de dados
                            recursoProtocolo.setPlaca(protocolo.substring(INDEX_PLACA, INDEX_PLACA + 10)); // 36 a 46
                            Log.i("PDF", "POSICAO: " + INDEX_PLACA);
                            recursoProtocolo.setAit(protocolo.substring(INDEX_AIT, INDEX_AIT + 10)); // 46 a 56
                            recursoProtocolo.setProtocolo(protocolo.substring(INDEX_NUM_PROTOCOLO, INDEX_NUM_PROTOCOLO + 14)); // 56 a 70
                            recursoProtocolo.setVolume(protocolo.substring(INDEX_VOLUME, INDEX_VOLUME + 8)); // 78 a 86
                            recursoProtocolo.setProcesso(protocolo.substring(INDEX_PROCESSO, INDEX_PROCESSO + 8)); // 70 a 78
                            recursoProtocolo.setRequerente(protocolo.substring(INDEX_NOME, INDEX_NOME + 30)); // 86 a 116
                            // Only "1" at offset 116 maps to "true". Any other character,
                            // including a space, gives "false".
                            if (protocolo.substring(INDEX_INTEMPESTIVO, INDEX_INTEMPESTIVO + 1).equals("1")) {
                                recursoProtocolo.setIntempestivo("true"); // 116 a 117
                            } else {
                                recursoProtocolo.setIntempestivo("false");
                            }

                            Log.i("PDF", "PLACA: " + recursoProtocolo.getPlaca());
                            Log.i("PDF", "AIT: " + recursoProtocolo.getAit());
                            Log.i("PDF", "PROCESSO: " + recursoProtocolo.getProcesso());
                            Log.i("PDF", "VOLUME: " + recursoProtocolo.getVolume());
                            Log.i("PDF", "INTEMPESTIVO: " + protocolo.substring(INDEX_INTEMPESTIVO, INDEX_INTEMPESTIVO + 1) + recursoProtocolo.getIntempestivo());

                            // The protocol date and time come from the earlier WR11 reply, not
                            // from the image-server reply.
                            recursoProtocolo.setProtocoloData(wr11VO.getDtProt());
                            recursoProtocolo.setProtocoloHora(wr11VO.getHrProt());
                            Log.i("PDF", "DATA PROTOCOLO: " + recursoProtocolo.getProtocoloData());
                            Log.i("PDF", "HORA PROTOCOLO: " + recursoProtocolo.getProtocoloHora());

                            view.success(recursoProtocolo);
                        } else {
                            view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível enviar o recurso.O arquivo está corrompido, por favor, tente novamente.\n");
                        }

                    } else if (response.code() == 406) {
                        // HTTP 406 gets the corrupted-file message. Every other non-200 code gets
                        // the try-again-later message below.
                        view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível enviar o recurso.O arquivo está corrompido, por favor, tente novamente.AAAAA\n");
                    } else {
                        view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível enviar o recurso.\nPor favor, tente novamente mais tarde.\n");
                    }

                } catch (Exception e) { /* Resposta falhou */
                    view.showError("Erro", "Não foi possível realizar a operação.");
                } finally {
                    // Runs after success, after each error branch and after the catch.
                    view.showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível enviar o recurso.\nPor favor, tente novamente mais tarde.\n");
                view.showProgress(false);
            }
        });
    }
}
