/*
 * Looks up a traffic fine on the mainframe from a plate and an AIT number. The two inputs are
 * padded and normalized into a fixed-width WR10 query and sent through RetrofitServer. The reply's
 * fixed offsets are then sliced back into the same WR10VO, which goes to view.success. Error
 * replies, bad HTTP codes and parse failures end in view.showError, and progress is hidden on
 * every path.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro;

import android.util.Log;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosPesquisaContract;
import br.gov.sp.der.mobile.model.WR10VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadRecursosPesquisaPresenter implements CadRecursosPesquisaContract.presenter {

    CadRecursosPesquisaContract.view view;

    public CadRecursosPesquisaPresenter(CadRecursosPesquisaContract.view view) {
        this.view = view;
        view.initViews();
    }

    @Override
    public void sendToMainframe(String placa, String ait) {

        view.showProgress(true);

        //placa
        String formPlaca = String.format("%-10s", placa.toUpperCase());
        //ait
        String formatedAit = ait.toUpperCase().replace("-","");
        //Verifica se o array posicao 2 é 0-9 ou letra
        boolean isDigit = formatedAit.length() > 2 && MyStringUtil.isNumeric(String.valueOf(formatedAit.charAt(2)));
        if(!formatedAit.trim().equals("") && isDigit) {
            // For example, "ab-123456" becomes "AB123456" and then "AB 123456", with the space
            // after the two-letter prefix. When the third character is a letter, the AIT is sent
            // without the space.
            formatedAit = String.format("%s %s", formatedAit.substring(0, 2), formatedAit.substring(2));
        }

        // The object is built with the request values and then overwritten with the values from
        // the reply on success.
        final WR10VO wr10 = new WR10VO(formPlaca, formatedAit);

        String wr10Format = String.format("%s%s", formPlaca, formatedAit);
        //Enviar dados para o mainframe
        RetrofitServer.getInstance().sendMainframeWR10(wr10Format, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                try {
                    if (response.code() == 200) {
                        String responseText = response.body().getResponse();
                        // On success the reply holds data at 22–30, hora at 30–36, placa at 36–46,
                        // AIT at 46–56, município at 56–86, infraction and entry dates at 86–102,
                        // enquadramento at 102–106, its check digit at 106 and description at
                        // 107–307, and nome at 307–337. A reply shorter than 337 characters throws
                        // and falls into the catch.
                        if(responseText.substring(0,2).equals("00")) {
                            wr10.setData(responseText.substring(22,30));
                            wr10.setHora(responseText.substring(30,36));
                            wr10.setPlaca(responseText.substring(36,46));
                            wr10.setAit(responseText.substring(46,56));
                            wr10.setMunicipio(responseText.substring(56,86));
                            wr10.setDtInf(responseText.substring(86,94));
                            wr10.setdTent(responseText.substring(94,102));
                            wr10.setEnq(responseText.substring(102,106));
                            wr10.setDcEnq(responseText.substring(106,107));
                            wr10.setDescEnq(responseText.substring(107,307));
                            wr10.setNome(responseText.substring(307,337));

                            Log.i("WR10_DATA:", wr10.getData());
                            Log.i("WR10_HORA:", wr10.getHora());
                            Log.i("WR10_PLACA:", wr10.getPlaca());
                            Log.i("WR10_AIT:", wr10.getAit());
                            Log.i("WR10_MUNICIPIO:", wr10.getMunicipio());
                            Log.i("WR10_DATAINF:", wr10.getDtInf());
                            Log.i("WR10_DTENT:", wr10.getdTent());
                            Log.i("WR10_ENQ:", wr10.getEnq());
                            Log.i("WR10_DCENQ:", wr10.getDcEnq());
                            Log.i("WR10_DESCENQ:", wr10.getDescEnq());
                            view.success(wr10);
                        } else {
                            if(responseText.contains("WINDOW")) {
                                view.showError("Erro", "Não foi possível realizar a operação.");
                            }
                            else {
                                // The error code is read from characters 2–6 but not shown. The
                                // title is always "Aviso", and the text from 6–79 gets its accents
                                // restored first.
                                String code = responseText.substring(2,6);
                                String errorMessage = responseText.substring(6, 79);
                                errorMessage = MyStringUtil.acentuarPalavras(errorMessage);
                                view.showError("Aviso", errorMessage);
                            }
                        }
                    } else {
                        view.showError("Erro", "Não foi possível realizar a operação.");
                    }
                } catch (Exception e) { /* Resposta falhou */
                    view.showError("Erro", "Não foi possível realizar a operação.");
                }
                // Runs after every onResponse path, because all exceptions are caught above.
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showError("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);
            }
        });
    }


}
