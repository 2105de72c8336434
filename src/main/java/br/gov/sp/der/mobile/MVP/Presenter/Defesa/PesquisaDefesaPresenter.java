/*
 * Sends a plate and AIT to the mainframe WD12 transaction through RetrofitServer and reports the
 * outcome to a PesquisaDefesaContract view. sendToMainframe builds a fixed-width request, shows
 * progress and sends it asynchronously. The callback either slices a reply starting with "00" into
 * a WD12VO for view.success, or passes an error title and text to view.showError. Every branch of
 * both callbacks ends by hiding the progress indicator again. The constructor initializes the view
 * at once, so the view must be able to build its widgets when the presenter is created.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Defesa;

import android.util.Log;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.PesquisaDefesaContract;
import br.gov.sp.der.mobile.model.WD12VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the defence search. It builds the fixed-width WD12 request from plate and AIT and
 * turns the positional mainframe reply into a WD12VO for the view.
 */
public class PesquisaDefesaPresenter implements PesquisaDefesaContract.presenter {

    /**
     * The only state; the Retrofit callbacks reach the view through it after sendToMainframe has
     * already returned.
     */
    PesquisaDefesaContract.view view;

    public PesquisaDefesaPresenter(PesquisaDefesaContract.view view) {
        this.view = view;
        view.initViews();
    }

    @Override
    public void sendToMainframe(String placa, String ait) {
        // Progress is shown before any string work, and both placa and ait must be non-null
        // because they are upper-cased right after.
        view.showProgress(true);

        //Monta o request para o mainframe
        placa = String.format("%-10s", placa.toUpperCase());
        // The AIT is upper-cased, has its dash removed and is left-justified to 10 chars.
        // Padding never truncates, so longer input stays longer. Example: "1e-1234567" becomes
        // "1E1234567 ".
        ait = String.format("%-10s", ait.toUpperCase().replace("-","").toUpperCase());
        // charAt(2) cannot go out of range, because the padding guarantees at least 10 chars even
        // for an empty AIT.
        boolean isNumeric = MyStringUtil.isNumeric(String.valueOf(ait.charAt(2)));
        // The trim check leaves an all-blank AIT unchanged. Example: "1E1234567 " becomes "1E
        // 1234567 ", so the AIT part grows to 11 chars.
        if(!ait.trim().equals("") && isNumeric) //Coloca espaço no 3 caractere qdo ele é numérico
            ait = String.format("%s %s",ait.substring(0,2),ait.substring(2));
        // The plate (10 chars) is followed directly by the AIT, with no separator.
        String request = String.format("%s%s",placa,ait);

        // With a plate and an AIT of at most 10 chars each, the request is 20 chars, or 21 when
        // the space is inserted; longer inputs shift every position after them.
        RetrofitServer.getInstance().sendMainframeWD12(request, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // The try covers all reply handling, so a null body, a reply shorter than a
                // substring bound or an exception from the view ends in the generic error instead
                // of leaving the callback.
                try {
                    // Any other HTTP status goes to the generic error without reading the body.
                    if (response.code() == 200) {
                        String messageResponse = response.body().getResponse();
                        // The first two chars are the return code; "00" means the positional
                        // fields below are present.
                        if (messageResponse.substring(0, 2).equals("00")) {

                            WD12VO wd12 = new WD12VO();

                            // Each field runs from its own WD12VO index up to the next one, so the
                            // index constants must ascend, and widening one field means moving
                            // every later index.
                            wd12.setDataC(messageResponse.substring(WD12VO.INDEX_DATAC, WD12VO.INDEX_HORAC));
                            wd12.setHoraC(messageResponse.substring(WD12VO.INDEX_HORAC, WD12VO.INDEX_ANO_OF));
                            wd12.setAnoOf(messageResponse.substring(WD12VO.INDEX_ANO_OF, WD12VO.INDEX_NUM_OF));
                            wd12.setNumOf(messageResponse.substring(WD12VO.INDEX_NUM_OF, WD12VO.INDEX_DATAPROT));
                            wd12.setDataProt(messageResponse.substring(WD12VO.INDEX_DATAPROT, WD12VO.INDEX_HORAPROT));
                            wd12.setHoraProt(messageResponse.substring(WD12VO.INDEX_HORAPROT, WD12VO.INDEX_RESULT));
                            wd12.setResult(messageResponse.substring(WD12VO.INDEX_RESULT, WD12VO.INDEX_PLAC));
                            wd12.setPlaca(messageResponse.substring(WD12VO.INDEX_PLAC, WD12VO.INDEX_AIIP));
                            wd12.setAit(messageResponse.substring(WD12VO.INDEX_AIIP, WD12VO.INDEX_NOME));
                            wd12.setNome(messageResponse.substring(WD12VO.INDEX_NOME, WD12VO.INDEX_ENQ));
                            wd12.setEnq(messageResponse.substring(WD12VO.INDEX_ENQ, WD12VO.INDEX_DC));
                            wd12.setDc(messageResponse.substring(WD12VO.INDEX_DC, WD12VO.INDEX_MUNPLAC));
                            wd12.setCodMunicipio(messageResponse.substring(WD12VO.INDEX_MUNPLAC, WD12VO.INDEX_DTINF));
                            wd12.setDataInfracao(messageResponse.substring(WD12VO.INDEX_DTINF, WD12VO.INDEX_DESCMUN));
                            wd12.setMunicipio(messageResponse.substring(WD12VO.INDEX_DESCMUN, WD12VO.INDEX_PROCESSO));

                            // Process and volume are read only when the reply is exactly 179 chars
                            // long, ending at that fixed position. Any other length, shorter or
                            // longer, sets both to empty strings rather than leaving them unset.
                            if(messageResponse.length() == 179) {
                                wd12.setProcesso(messageResponse.substring(WD12VO.INDEX_PROCESSO, WD12VO.INDEX_VOLUME));
                                wd12.setVolume(messageResponse.substring(WD12VO.INDEX_VOLUME, 179));
                            } else {
                                wd12.setProcesso("");
                                wd12.setVolume("");

                            }

                            // Writes the parsed fields to the info log before the view receives
                            // the object.
                            Log.i("WD12 DATAC:", wd12.getDataC());
                            Log.i("WD12 HORAC:", wd12.getHoraC());
                            Log.i("WD12 ANOOF:", wd12.getAnoOf());
                            Log.i("WD12 NUMOF:", wd12.getNumOf());
                            Log.i("WD12 DATAPROT:", wd12.getDataProt());
                            Log.i("WD12 HORAPROT:", wd12.getHoraProt());
                            Log.i("WD12 RESULT:", wd12.getResult());
                            Log.i("WD12 PLACA:", wd12.getPlaca());
                            Log.i("WD12 AIT:", wd12.getAit());
                            Log.i("WD12 ENQ:", wd12.getEnq());
                            Log.i("WD12 DC:", wd12.getDc());
                            Log.i("WD12 CODMUNICIPIO:", wd12.getCodMunicipio());
                            Log.i("WD12 DATAINFRACAO:", wd12.getDataInfracao());
                            Log.i("WD12 MUNICIPIOPLACA:", wd12.getMunicipio());
                            Log.i("WD12 DATAINFRACAO:", wd12.getDataInfracao());
                            Log.i("WD12 DESCMUNICIPIO:", wd12.getMunicipio());
                            Log.i("WD12 PROCESSO:", wd12.getProcesso());
                            Log.i("WD12 VOLUME:", wd12.getVolume());


                            view.success(wd12);

                        } else if (messageResponse.contains("WINDOW"))
                            view.showError("Erro", "Não foi possível realizar a operação.");
                        else {

                            // A reply that is neither "00" nor contains "WINDOW" is read as a
                            // 4-char error code at positions 2 to 5 and a 73-char text at 6 to 78,
                            // so it needs at least 79 chars; shorter ones land in the catch.
                            String codErro = messageResponse.substring(2, 6);
                            String msg = messageResponse.substring(6, 79);



                            view.showError(codErro, MyStringUtil.acentuarPalavras(msg));
                        }
                    } else {
                        view.showError("Erro", "Não foi possível realizar a operação.");

                    }
                }catch (Exception ex) {
                    view.showError("Erro", "Não foi possível realizar a operação.");

                }
                // Reached after every branch of the try and the catch, undoing the
                // showProgress(true) in sendToMainframe.
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Network or conversion failures get the same generic message as a non-200 status.
                view.showError("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);

            }
        });



    }
}
