/*
 * Turns a parsed WP06VO into a PAEProtocolo with display-formatted fields, asks the image server
 * for its PDF and saves and opens it through PDFHelper. The constructor runs view.initView() and
 * then view.showResult(). Whatever the outcome, progress is hidden and view.end() is called, so
 * one getPdf call finishes the view's flow.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.PesquisaPAEResultadoContract;
import br.gov.sp.der.mobile.model.PAEProtocolo;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.WP06VO;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.util.PDFHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaPAEResultadoPresenter implements PesquisaPAEResultadoContract.presenter{

    PesquisaPAEResultadoContract.view view;

    public PesquisaPAEResultadoPresenter(PesquisaPAEResultadoContract.view view)
    {
        this.view = view;

        this.view.initView();
        this.view.showResult();
    }

    @Override
    public void getPdf(WP06VO responseVO, final Activity activity)
    {
        view.showProgress(true);

        final PAEProtocolo paeProtocolo = new PAEProtocolo();
        // The AIT loses the space added before the request, e.g. "AB 12345" becomes "AB12345", and
        // the plate loses its 10-character padding.
        paeProtocolo.setAit(responseVO.getAit().replace(" ", ""));
        paeProtocolo.setPlaca(responseVO.getPlaca().trim());
        // The protocol is anoOf and numOf joined by a dot, e.g. "A" and "B" give "A.B".
        paeProtocolo.setProtocolo(String.format("%s.%s", responseVO.getAnoOf(), responseVO.getNumOf()));
        paeProtocolo.setRequerente(responseVO.getNome().trim());
        paeProtocolo.setEnquadramento(String.format("%s-%s", responseVO.getEnq(), responseVO.getDig()));

        // dataProt is read as four year digits, two month digits and two day digits, so "12345678"
        // becomes "78/56/1234".
        String strAno = responseVO.getDataProt().substring(0, 4);
        String strMes = responseVO.getDataProt().substring(4, 6);
        String strDia = responseVO.getDataProt().substring(6, 8);

        paeProtocolo.setProtocoloData(String.format("%s/%s/%s", strDia, strMes, strAno));

        // horaProt is read as six digits, so "123456" becomes "12:34:56".
        paeProtocolo.setProtocoloHora(String.format("%s:%s:%s", responseVO.getHoraProt().substring(0, 2),
                responseVO.getHoraProt().substring(2, 4), responseVO.getHoraProt().substring(4, 6) ));

        // These are empty strings when the WP06 reply was not exactly 225 characters.
        paeProtocolo.setProcesso(responseVO.getProcesso());
        paeProtocolo.setVolume(responseVO.getVolume());

        RetrofitImageServer.getInstance().getProtocoloPdf(paeProtocolo, new Callback<ProtocoloResponse>() {

            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {
                if (response.code() == 200) {


                    try {

                        if (response.body().getPdfBase64().length() > 0)
                            PDFHelper.saveAndShowPDF(response.body().getPdfBase64(), String.format("ProtocoloPAE_%s.pdf", paeProtocolo.getProtocolo().replace(".", "")), activity);
                    } catch (ActivityNotFoundException ex) {
                        view.showMessage("Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");
                    } catch (Exception e) {
                        view.showMessage("Erro ao gerar o pdf!");
                    }

                } else {
                    view.showMessage("Erro ao gerar o pdf!");
                }

                view.showProgress(false);

                // Called after every response as well as on failure, even when the PDF could not
                // be opened.
                view.end();
            }

            @Override
            public void onFailure(Call<ProtocoloResponse> call, Throwable t) {
                view.showMessage("Erro ao gerar o pdf!");
                view.showProgress(false);

                view.end();
            }
        });
    }
}
