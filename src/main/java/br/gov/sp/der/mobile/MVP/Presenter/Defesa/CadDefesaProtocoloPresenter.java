/*
 * Builds a DefesaProtocolo from the search result (WD10VO), the submission reply (WD11VO) and the
 * upload reply (WD03). It requests the PDF from the image server, then saves and shows the
 * returned Base64 PDF through PDFHelper. The inputs need the fixed-width fields the earlier
 * presenters parsed, because dates and identifiers are sliced or trimmed here. Progress is
 * switched on at the start and off when the callback finishes.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Defesa;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaProtocoloContract;
import br.gov.sp.der.mobile.model.DefesaProtocolo;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.WD03;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.model.WD11VO;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.util.PDFHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadDefesaProtocoloPresenter implements CadDefesaProtocoloContract.presenter {

    CadDefesaProtocoloContract.view view;

    public CadDefesaProtocoloPresenter (CadDefesaProtocoloContract.view view) {
        this.view = view;
        view.initViews();
    }

    @Override
    public void getPDF(WD10VO wd10VO, WD11VO wd11VO, WD03 wd03, final Activity activity) {

        view.showProgress(true);

        final DefesaProtocolo defesaProtocolo = new DefesaProtocolo();

        // All whitespace and hyphens are stripped from the ait, so "AB 1234567" becomes
        // "AB1234567"; placa only loses its padding.
        defesaProtocolo.setAit(wd11VO.getAit().replaceAll("[\\s-]", "").trim());
        defesaProtocolo.setPlaca(wd11VO.getPlaca().trim());
        // Joins Enq and DcEnq with a hyphen, so "5010" and "0" give "5010-0".
        defesaProtocolo.setEnquadramento(String.format("%s-%s", wd10VO.getEnq(), wd10VO.getDcEnq()));

        defesaProtocolo.setRequerente(wd10VO.getNome());

        // getDtInf is read as yyyyMMdd and rebuilt as dd/MM/yyyy, so it needs at least 8
        // characters.
        String ano = wd10VO.getDtInf().substring(0, 4);
        String mes = wd10VO.getDtInf().substring(4, 6);

        defesaProtocolo.setDataAutuacao(String.format("%s/%s/%s", wd10VO.getDtInf().substring(6, 8), mes, ano));

        defesaProtocolo.setMunicipio(wd10VO.getMunicipio());
        // The protocol number is AnoOf followed directly by NumOf. Dots are later removed from it
        // to build the PDF file name.
        defesaProtocolo.setProtocolo(String.format("%s%s", wd11VO.getAnoOf(), wd11VO.getNumOf()));
        defesaProtocolo.setProtocoloHora(wd11VO.getHrProt());
        defesaProtocolo.setProtocoloData(wd11VO.getDtProt());

        defesaProtocolo.setVolume(wd03.getVolume());
        defesaProtocolo.setProcesso(wd03.getProcesso());

        RetrofitImageServer.getInstance().getProtocoloDefesaPdf(defesaProtocolo, new Callback<ProtocoloResponse>() {
            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {
                if (response.code() == 200) {
                    try {
                        // An empty Base64 string opens nothing and only hides progress. A null
                        // body or null PDF string throws NullPointerException into the generic
                        // catch, which appends the exception message.
                        if (response.body().getPdfBase64().length() > 0)
                            PDFHelper.saveAndShowPDF(response.body().getPdfBase64(), String.format("ProtocoloDefesa_%s.pdf", (defesaProtocolo.getProtocolo().replace(".", ""))), activity);

                    } catch (ActivityNotFoundException e) {
                        view.showError("Erro", "Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");
                    } catch (Exception e) {
                        view.showError("Erro", "Erro ao gerar o pdf1!" + e.getMessage());
                    }
                } else {
                    view.showError("Erro", "Erro ao gerar o pdf2!");
                }
                // Runs for every HTTP response, so progress ends whether or not the PDF opened.
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<ProtocoloResponse> call, Throwable t) {
                view.showError("Erro", "Erro ao gerar o pdf3!" + t.getMessage());
                view.showProgress(false);
            }
        });
    }
}
