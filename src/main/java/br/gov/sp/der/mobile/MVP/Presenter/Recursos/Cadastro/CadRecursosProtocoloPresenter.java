/*
 * Fetches the PDF receipt for a filed appeal from RetrofitImageServer using the RecursoProtocolo
 * returned by the filing step. A non-empty base64 body is handed to PDFHelper to be saved and
 * shown. Failures become alerts, and progress is cleared when either callback ends.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosProtocoloContract;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.RecursoProtocolo;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.util.PDFHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadRecursosProtocoloPresenter implements CadRecursosProtocoloContract.presenter {

    CadRecursosProtocoloContract.view view;

    public CadRecursosProtocoloPresenter(CadRecursosProtocoloContract.view view) {
        this.view = view;
        view.initViews();
    }

    @Override
    public void getPDF(final RecursoProtocolo recursoProtocolo, final Activity activity) {
        view.showProgress(true);

        RetrofitImageServer.getInstance().getProtocoloRecursoPdf(recursoProtocolo, new Callback<ProtocoloResponse>() {
            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {

                if(response.code() == 200){
                    try {
                        // An empty base64 string shows nothing and raises no alert; only the
                        // progress indicator is cleared. A null body throws and shows the generic
                        // error.
                        if(response.body().getPdfBase64().length() > 0) {
                            // Dots are stripped from the protocol number in the file name, so
                            // "123.456" gives "ProtocoloRecurso_123456.pdf".
                            PDFHelper.saveAndShowPDF(response.body().getPdfBase64(), String.format("ProtocoloRecurso_%s.pdf", recursoProtocolo.getProtocolo().replace(".","")), activity);
                        }
                    } catch (ActivityNotFoundException e) {
                        view.showAlert("Erro", "Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");
                    } catch (Exception e) {
                        view.showAlert("Erro", "Erro ao gerar o pdf!");
                    }
                } else {
                    view.showAlert("Erro", "Erro ao gerar o pdf!");
                }
                // Runs after every onResponse path, because exceptions from the PDF step are
                // caught above.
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
