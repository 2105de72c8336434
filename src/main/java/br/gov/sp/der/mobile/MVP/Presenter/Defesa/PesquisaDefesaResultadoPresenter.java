/*
 * Turns a WD12VO from the defence search into a DefesaProtocolo, asks RetrofitImageServer for the
 * protocol PDF and hands the returned base64 to PDFHelper to save and open. The constructor
 * initializes and then fills the view before getPdf is used. getPdf shows progress, the callback
 * hides it on every path, and failures reach the view through showError.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Defesa;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.PesquisaDefesaResultadoContract;
import br.gov.sp.der.mobile.model.DefesaProtocolo;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.WD12VO;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.util.PDFHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaDefesaResultadoPresenter implements PesquisaDefesaResultadoContract.presenter {

    PesquisaDefesaResultadoContract.view view;

    public PesquisaDefesaResultadoPresenter(PesquisaDefesaResultadoContract.view view) {
        this.view = view;
        view.initView();
        view.fillData();
    }

    @Override
    public void getPdf(final WD12VO wd12VO,  final Activity activity) {
        view.showProgress(true);

        DefesaProtocolo defesaProtocolo = new DefesaProtocolo();
        // Every space is removed from the AIT, not just the ends, so "1E 1234567 " is sent as
        // "1E1234567".
        defesaProtocolo.setAit(wd12VO.getAit().replace(" ", "").trim());
        defesaProtocolo.setPlaca(wd12VO.getPlaca().trim());
        // Enquadramento joins enq and dc with a dash, for example enq "1234" and dc "5" give
        // "1234-5".
        defesaProtocolo.setEnquadramento(String.format("%s-%s", wd12VO.getEnq(), wd12VO.getDc()));
        defesaProtocolo.setRequerente(wd12VO.getNome());

        // The infraction date is read as YYYYMMDD and reordered to DD/MM/YYYY. It must hold at
        // least 8 chars, or substring throws before any request is sent.
        String ano = wd12VO.getDataInfracao().substring(0, 4);
        String mes = wd12VO.getDataInfracao().substring(4, 6);
        String dia = wd12VO.getDataInfracao().substring(6, 8);

        defesaProtocolo.setDataAutuacao(String.format("%s/%s/%s", dia, mes, ano));
        defesaProtocolo.setMunicipio(wd12VO.getMunicipio());

        // The protocol is the year and the number joined with no separator. Dots are stripped from
        // it only for the PDF file name.
        defesaProtocolo.setProtocolo(String.format("%s%s", wd12VO.getAnoOf(), wd12VO.getNumOf()));

        ano = wd12VO.getDataProt().substring(0, 4);
        mes = wd12VO.getDataProt().substring(4, 6);
        dia = wd12VO.getDataProt().substring(6, 8);

        defesaProtocolo.setProtocoloData(String.format("%s/%s/%s", dia, mes, ano));
        // The protocol time is read as HHmmss and needs at least 6 chars, giving HH:mm:ss.
        defesaProtocolo.setProtocoloHora(String.format("%s:%s:%s",wd12VO.getHoraProt().substring(0,2),wd12VO.getHoraProt().substring(2,4),wd12VO.getHoraProt().substring(4,6)));

        defesaProtocolo.setProcesso(wd12VO.getProcesso());
        defesaProtocolo.setVolume(wd12VO.getVolume());


        RetrofitImageServer.getInstance().getProtocoloDefesaPdf(defesaProtocolo, new Callback<ProtocoloResponse>() {
            @Override
            public void onResponse( Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {
                if(response.code() == 200){
                    try {
                        // An empty base64 string opens nothing and shows no error; only the
                        // progress is hidden.
                        if(response.body().getPdfBase64().length() > 0){

                            PDFHelper.saveAndShowPDF(response.body().getPdfBase64(), String.format("ProtocoloDefesa_%s.pdf", defesaProtocolo.getProtocolo().replace(".","")), activity);
                        }
                    }
                    catch (ActivityNotFoundException ex) {
                        // This catch comes before the general one, so a missing PDF viewer gets
                        // its own message, while a null body or another PDFHelper failure lands in
                        // the general catch.
                        view.showError("Erro", "Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");

                    }
                    catch (Exception ex){
                        view.showError("Erro", "Erro ao gerar o pdf!");
                    }

                } else {
                    view.showError("Erro", "Erro ao gerar o pdf!");

                }
                view.showProgress(false);

            }

            @Override
            public void onFailure(Call<ProtocoloResponse> call, Throwable t) {
                view.showError("Erro", "Erro ao gerar o pdf!");
                view.showProgress(false);

            }
        });


    }

}
