/*
 * Submits a WD10VO to the mainframe as a WD11 request. When the reply starts with "00", its
 * fixed-width fields are parsed into a WD11VO, which is then uploaded to the image server together
 * with the Base64 images. Control runs from sendToMainFrame through its Retrofit callback into
 * sendImage, then through a second callback to view.success with the WD10VO, the WD11VO and a WD03
 * built from the upload reply. The progress indicator stays on across both calls: the first
 * callback turns it off only on its failure paths and leaves the success path to sendImage's
 * callback.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Defesa;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaAnexarContract;
import br.gov.sp.der.mobile.model.DefesaImagens;
import br.gov.sp.der.mobile.model.WD03;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.model.WD11VO;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadDefesaAnexarPresenter implements CadDefesaAnexarContract.presenter {

    CadDefesaAnexarContract.view view;

    /**
     * Building the presenter immediately calls view.initViews, so the view must be able to handle
     * that call before this constructor returns.
     */
    public CadDefesaAnexarPresenter(CadDefesaAnexarContract.view view) {
        this.view = view;
        view.initViews();
    }

    @Override
    public void sendToMainFrame(final WD10VO wd10VO, final List<String> imageBase64List) {
        view.showProgress(true);

        // The request body is the eight WD10VO fields concatenated with no separators, so each
        // getter must return the fixed width that CadDefesaPesquisaPresenter sliced. A trimmed
        // field would shift every later one, and a null field is formatted as the text "null".
        String dados = String.format("%s%s%s%s%s%s%s%s",
                wd10VO.getPlaca(), wd10VO.getAit(), wd10VO.getMunicipio(), wd10VO.getDtInf(),
                wd10VO.getdTent(), wd10VO.getEnq(), wd10VO.getDcEnq(), wd10VO.getNome());

        // Final so the callback can fill it with the parsed reply and hand it to sendImage.
        final WD11VO wd11VO = new WD11VO();
        RetrofitServer.getInstance().sendMainframeWD11(dados, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                try {
                    // A non-200 status gets the generic error. A null body, or a reply shorter
                    // than the offsets read, throws into the catch. Every failure path here turns
                    // progress off itself.
                    if (response.code() == 200) {
                        String responseText = response.body().getResponse();
                        if (responseText.substring(0, 2).equals("00")) {
                            // The success reply is fixed-width: 22–30 date, 30–36 time, 36–46
                            // placa, 46–56 ait, 56–60 AnoOf, 60–70 NumOf, 70–78 DtProt, 78–84
                            // HrProt. A reply under 84 characters throws
                            // StringIndexOutOfBoundsException into the catch.
                            wd11VO.setData(responseText.substring(22, 30));
                            wd11VO.setHora(responseText.substring(30, 36));
                            wd11VO.setPlaca(responseText.substring(36, 46));
                            wd11VO.setAit(responseText.substring(46, 56));
                            wd11VO.setAnoOf(responseText.substring(56, 60));
                            wd11VO.setNumOf(responseText.substring(60, 70));
                            wd11VO.setDtProt(responseText.substring(70, 78));
                            wd11VO.setHrProt(responseText.substring(78, 84));
                            sendImage(wd10VO, wd11VO, imageBase64List);
                        } else {
                            // A reply containing "WINDOW" gets the generic message. Otherwise
                            // characters 2–6 become the error title and 6–79 the message, passed
                            // through MyStringUtil.acentuarPalavras; a reply shorter than 79
                            // characters throws into the catch.
                            if (responseText.contains("WINDOW")) {
                                view.showError("Erro", "Não foi possível realizar a operação.");
                            } else {
                                String codigo = responseText.substring(2, 6);
                                String mensagem = responseText.substring(6, 79);
                                view.showError(codigo, MyStringUtil.acentuarPalavras(mensagem));
                            }
                            view.showProgress(false);
                        }
                    } else {
                        view.showError("Erro", "Não foi possível realizar a operação.");
                        view.showProgress(false);
                    }
                } catch (Exception e) {
                    view.showError("Erro", "Não foi possível realizar a operação.");
                    view.showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showError("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);
            }
        });
    }

    private void sendImage(final WD10VO wd10VO, final WD11VO wd11VO, final List<String> imagesBase64 ) {
        // Progress is switched on again although the first callback left it on; this callback
        // switches it off once the upload finishes.
        view.showProgress(true);

        // Placa is trimmed, and the ait loses all spaces, so "AB 1234567" from the search step is
        // sent as "AB1234567". "CADDEFAND1" is passed as a fixed argument together with anoOf,
        // numOf and the image list.
        DefesaImagens defesaImagens = new DefesaImagens(wd11VO.getPlaca().trim(), wd11VO.getAit().replace(" ", "").trim(),
                wd11VO.getAnoOf(), wd11VO.getNumOf(), "CADDEFAND1", imagesBase64);

        RetrofitImageServer.getInstance().sendImagesDefesa(defesaImagens, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a 200 whose body starts with "00" counts as success. A 406 and other
                // statuses get different messages.
                // An empty or short body throws in substring or WD03; the catch shows the generic
                // error.
                try {
                    if (response.code() == 200) {
                        if (response.body().substring(0, 2).equals("00")) {
                            WD03 wd03 = new WD03(response.body());
                            view.success(wd10VO, wd11VO, wd03);
                        } else {
                            view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível gerar a penalidade de advertência por escrito." + "O arquivo está corrompido, por favor, tente novamente.\n");
                        }
                    } else if (response.code() == 406) {
                        view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível gerar a defesa de autuação." + "O arquivo está corrompido, por favor, tente novamente.\n");
                    } else {
                        view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível gerar a defesa de autuação.\nPor favor, tente novamente mais tarde.\n");
                    }
                } catch (Exception e) {
                    view.showError("Erro", "Não foi possível realizar a operação.");
                }
                // Runs after every branch, including the catch, so progress always ends once a
                // response arrives.
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                view.showError("Erro", "Erro ao enviar a imagem!\nNão foi possível gerar a defesa de condutor.\nPor favor, tente novamente mais tarde.\n");
                view.showProgress(false);
            }

        });
    }
}
