/*
 * Requests the protocol receipt PDF for a completed submission and shows it. getPdf fills a
 * PAEProtocolo from the request data, the mainframe protocol reply and the WP09 upload result,
 * then posts it to the image server. PDFHelper then saves and opens the returned Base64 PDF. Any
 * reply or failure hides the progress indicator, and an error shows an alert.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEProtocoloContract;
import br.gov.sp.der.mobile.model.PAEProtocolo;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;
import br.gov.sp.der.mobile.model.WP09;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.util.PDFHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadPAEProtocoloPresenter implements CadPAEProtocoloContract.presenter {

    CadPAEProtocoloContract.view view;

    public CadPAEProtocoloPresenter(CadPAEProtocoloContract.view view){
        this.view = view;
        view.initViews();
    }

    @Override
    public void getPdf(WP03VO wp03VO, WP07VO wp07VO, WP09 wp09, final Activity activity) {
        view.showProgress(true);
        final PAEProtocolo paeProtocolo = new PAEProtocolo();

        // Whitespace and hyphens are removed from the AIT, so "AB 1234567 " becomes "AB1234567".
        paeProtocolo.setAit(wp07VO.getAit().replaceAll("[\\s-]", "").trim());
        paeProtocolo.setPlaca(wp07VO.getPlaca().trim());
        // anoOf and numOf are joined by a dot, so "0001" and "0000000042" give "0001.0000000042";
        // enquadramento below joins enq and dcEnq with a hyphen.
        paeProtocolo.setProtocolo(String.format("%s.%s", wp07VO.getAnoOf(), wp07VO.getNumOf()));
        paeProtocolo.setRequerente(wp03VO.getNome().trim());
        paeProtocolo.setEnquadramento(String.format("%s-%s", wp03VO.getEnq(), wp03VO.getDcEnq()));
        paeProtocolo.setProtocoloData(wp07VO.getDtProt());
        paeProtocolo.setProtocoloHora(wp07VO.getHrProt());
        paeProtocolo.setVolume(wp09.getVolume());
        paeProtocolo.setProcesso(wp09.getProcesso());

        RetrofitImageServer.getInstance().getProtocoloPdf(paeProtocolo, new Callback<ProtocoloResponse>() {
            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {
                if (response.code() == 200) {
                    try{
                        // An empty PDF string does nothing except hide the indicator; a missing
                        // body throws and shows the generic alert.
                        if(response.body().getPdfBase64().length()>0){
                            // The file name drops the dot, so the example above gives
                            // "ProtocoloPAE_00010000000042.pdf".
                            PDFHelper.saveAndShowPDF(response.body().getPdfBase64(), String.format("ProtocoloPAE_%s.pdf", paeProtocolo.getProtocolo().replace(".", "")), activity);
                        }
                    }catch (ActivityNotFoundException e){
                        // This exception means no app can open the PDF; it is caught before the
                        // generic Exception so the user is told a viewer is needed.
                        view.showAlert("Erro", "Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");
                    }catch (Exception ex){
                        view.showAlert("Erro", "Erro ao gerar o pdf!");
                    }
                }else{
                    view.showAlert("Erro", "Erro ao gerar o pdf!");
                }
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<ProtocoloResponse> call, Throwable t) {
                view.showAlert("Erro", "Erro ao gerar o pdf!");
                view.showProgress(false);
            }
        });
    }
}
