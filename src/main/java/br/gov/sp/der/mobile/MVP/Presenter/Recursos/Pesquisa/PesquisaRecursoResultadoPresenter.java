/*
 * Builds a RecursoProtocolo from a WR12VO record and asks RetrofitImageServer for the appeal
 * protocol as a PDF, which PDFHelper saves and opens. The WR12VO fields are trimmed, joined or
 * reshaped from packed digits into slash- and colon-separated text. The constructor calls initView
 * and then fillData on the view. getPdf turns the view's progress on before the request, and each
 * callback path turns it off again, reporting problems through showError.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Recursos.Pesquisa;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Pesquisa.PesquisaRecursoResultadoContract;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.RecursoProtocolo;
import br.gov.sp.der.mobile.model.WR12VO;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.util.PDFHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaRecursoResultadoPresenter implements PesquisaRecursoResultadoContract.presenter {

    PesquisaRecursoResultadoContract.view view;

    public PesquisaRecursoResultadoPresenter(PesquisaRecursoResultadoContract.view view){
        this.view = view;
        view.initView();
        view.fillData();
    }

    @Override
    public void getPdf(WR12VO wr, final Activity activity) {
        this.view.showProgress(true);
        final RecursoProtocolo recurso = new RecursoProtocolo();
        // Spaces inside the AIT are removed as well as trimmed, so "AB 1234567" is sent as
        // "AB1234567".
        recurso.setAit(wr.getAit().replace(" ", "").trim());
        recurso.setPlaca(wr.getPlaca().trim());
        recurso.setEnquadramento(String.format("%s-%s", wr.getEnq(), wr.getDc()));
        recurso.setRequerente(wr.getNome());
        // The infraction date is read as packed digits: characters 0-3 are the year, 4-5 the month
        // and 6-7 the day. A value shorter than 8 characters throws here, before any request is
        // sent.
        String ano = wr.getDataInfracao().substring(0, 4);
        String mes = wr.getDataInfracao().substring(4, 6);
        recurso.setDataAutuacao(String.format("%s/%s/%s", wr.getDataInfracao().substring(6, 8),mes,ano));
        recurso.setMunicipio(wr.getMunicipio());
        // The protocol number is the year and number of the record joined with no separator.
        recurso.setProtocolo(String.format("%s%s", wr.getAnoOf(), wr.getNumOf()));
        String anoProt = wr.getDataProt().substring(0, 4);
        String mesProt = wr.getDataProt().substring(4, 6);
        recurso.setProtocoloData(String.format("%s/%s/%s", wr.getDataProt().substring(6, 8),mesProt,anoProt));
        // Packed HHmmss is split into HH:mm:ss, so "093015" becomes "09:30:15".
        recurso.setProtocoloHora(String.format("%s:%s:%s", wr.getHoraProt().substring(0, 2), wr.getHoraProt().substring(2, 4), wr.getHoraProt().substring(4, 6)));
        recurso.setProcesso(wr.getProcesso());
        recurso.setVolume(wr.getVolume());
        recurso.setIntempestivo(wr.getIntempestivo());

        RetrofitImageServer.getInstance().getProtocoloRecursoPdf(recurso, new Callback<ProtocoloResponse>() {
            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {

                // Only HTTP 200 is treated as success; any other status shows the generic error.
                if(response.code() == 200){
                    try {
                        // An empty base64 string does nothing: no PDF and no error, though
                        // progress is still cleared below.
                        if(response.body().getPdfBase64().length() > 0){
                            // Dots are stripped from the protocol before it is used in the file
                            // name.
                            PDFHelper.saveAndShowPDF(response.body().getPdfBase64(), String.format("ProtocoloRecurso_%s.pdf", recurso.getProtocolo().replace(".", "")), activity);
                        }
                    } catch (ActivityNotFoundException anfe){
                        view.showError("Erro", "Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");
                    }
                    catch (Exception e){
                        view.showError("Erro", "Erro ao gerar o pdf!");
                    }
                }else{
                    view.showError("Erro", "Erro ao gerar o pdf!");
                }

                // This runs after every branch of a received response, including the caught
                // exceptions, so the spinner never stays on.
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
