/*
 * Requests the indication protocol PDF for an MFLIA2VO found by the protocol search, then saves
 * and opens it through PDFHelper. The constructor sets up and fills the view before getPdf is
 * used. getPdf shows progress, the callback hides it on every path, and problems reach the view
 * through showMessage.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Indicacao;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import br.gov.sp.der.mobile.MVP.Contracts.Indicacao.PesquisaIndicacaoProtocoloResultadoContract;
import br.gov.sp.der.mobile.model.IndicacaoPDFRequest;
import br.gov.sp.der.mobile.model.MFLIA2VO;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.util.PDFHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaIndicacaoProtocoloResultadoPresenter implements PesquisaIndicacaoProtocoloResultadoContract.presenter {
    PesquisaIndicacaoProtocoloResultadoContract.view view;


    public PesquisaIndicacaoProtocoloResultadoPresenter(PesquisaIndicacaoProtocoloResultadoContract.view view) {
        this.view = view;
        view.initViews();
        view.fillViews();
    }

    @Override
    public void getPdf(final MFLIA2VO mflia2VO, final Activity activity) {
        view.showProgress(true);

        // The AIT and the plate come from fixed-width reply fields, so their padding is trimmed
        // before the request is built.
        IndicacaoPDFRequest req = new IndicacaoPDFRequest(mflia2VO.getResponseAit().trim(), mflia2VO.getResponsePlaca().trim());

        RetrofitImageServer.getInstance().getProtocoloIndicacaoPdf(req, new Callback<ProtocoloResponse>() {
            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {
                if (response.code() == 200) {
                    try {
                        // An empty base64 string opens nothing and reports nothing.
                        if (response.body().getPdfBase64().length() > 0) {

                            // Only dots are removed from the 14-char protocol field, so protocol
                            // "12.345" gives "ProtocoloIndicacao_12345.pdf".
                            PDFHelper.saveAndShowPDF(response.body().getPdfBase64(), String.format("ProtocoloIndicacao_%s.pdf", mflia2VO.getResponseProtocolo().replace(".", "")), activity);
                        }
                    } catch (ActivityNotFoundException ex) {
                        // This catch comes before the general one, so a missing PDF viewer gets
                        // its own message; a null body falls to the general one.
                        view.showMessage("Erro", "Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");

                    } catch (Exception ex) {
                        view.showMessage("Erro", "Erro ao gerar o pdf!");
                    }
                } else {
                    view.showMessage("Erro", "Erro ao gerar o pdf!");
                }

                view.showProgress(false);

            }

            @Override
            public void onFailure(Call<ProtocoloResponse> call, Throwable t) {
                view.showMessage("Erro", "Erro ao gerar o pdf!");
                view.showProgress(false);

            }
        });

    }
}
