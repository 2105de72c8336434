/*
 * Looks up an indication protocol in the mainframe LIA2 transaction and passes the result to a
 * PesquisaIndicacaoContract view. pesquisaProtocolo shows progress and sends the request
 * asynchronously. The callback either fills an MFLIA2VO from fixed positions of a reply starting
 * with "00" for view.success, or reports an error, and then hides progress. Unlike the defence
 * presenters, the constructor only stores the view and does not initialize it.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Indicacao;

import br.gov.sp.der.mobile.MVP.Contracts.Indicacao.PesquisaIndicacaoContract;
import br.gov.sp.der.mobile.model.MFLIA2VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaIndicacaoPresenter implements PesquisaIndicacaoContract.presenter {

    PesquisaIndicacaoContract.view view;

    public PesquisaIndicacaoPresenter(PesquisaIndicacaoContract.view view) {
        this.view = view;
    }


    @Override
    public void pesquisaProtocolo(final String protocolo) {
        view.showProgress(true);



        //Montar a String a ser enviada ao mainframe
        //20 espaços em branco + o protocolo
        String request = String.format("%s%s",String.format("%-20s",""),protocolo);

        // The request is 20 blanks followed by the protocol as given, neither trimmed nor padded,
        // so a 14-char protocol makes a 34-char request.
        RetrofitServer.getInstance().sendMainframeLIA2(request, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() == 200) {
                    String messageResponse = response.body().getResponse();
                    // A return code of "00" in the first two chars means success.
                    if (messageResponse.substring(0, 2).equals("00")) {

                        MFLIA2VO responseVO = new MFLIA2VO();
                        // Positions 2 to 21 are skipped, and the fields follow back to back from
                        // 22 up to 176, so the reply must hold at least 176 chars. For example,
                        // the plate at 36 to 45 and the AIT at 46 to 55 are 10 chars each, and the
                        // name at 70 to 99 is 30.
                        responseVO.setResponseDataC(messageResponse.substring(22, 30));
                        responseVO.setResponseHoraC(messageResponse.substring(30, 36));
                        responseVO.setResponsePlaca(messageResponse.substring(36, 46));
                        responseVO.setResponseAit(messageResponse.substring(46, 56));
                        responseVO.setResponseProtocolo(messageResponse.substring(56, 70));
                        responseVO.setResponseNome(messageResponse.substring(70, 100));
                        responseVO.setResponseRegistro(messageResponse.substring(100, 114));
                        responseVO.setResponseUfRg(messageResponse.substring(114, 116));
                        responseVO.setResponseData(messageResponse.substring(116, 124));
                        responseVO.setResponseSituacao(messageResponse.substring(124, 126));
                        responseVO.setResponseCpf(messageResponse.substring(126, 137));
                        responseVO.setResponseDtInfr(messageResponse.substring(137, 145));
                        responseVO.setResponseHrInfr(messageResponse.substring(145, 151));
                        responseVO.setResponseRenavam(messageResponse.substring(151, 162));
                        responseVO.setResponseDataProtocolo(messageResponse.substring(162, 170));
                        responseVO.setResponseHoraProtocolo(messageResponse.substring(170, 176));


                        view.success(responseVO);

                    }else if (messageResponse.contains("WINDOW"))
                        view.showError("Erro", "Não foi possível realizar a operação.");
                    else {
                        // Error replies carry a 4-char code at positions 2 to 5 and a 73-char text
                        // at 6 to 78, which goes through MyStringUtil.acentuarPalavras before
                        // display.
                        String codErro = messageResponse.substring(2, 6);
                        String msg = messageResponse.substring(6, 79);

                        view.showError(codErro, MyStringUtil.acentuarPalavras(msg));
                    }
                } else {
                    // Non-200 statuses never read the body.
                    view.showError("Erro", "Não foi possível realizar a operação.");
                }

                // Hides progress after the success, WINDOW and error-code branches alike.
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
