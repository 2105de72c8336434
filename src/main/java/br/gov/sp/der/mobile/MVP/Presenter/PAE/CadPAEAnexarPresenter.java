/*
 * Sends a filled-in request record to the mainframe and, if it is accepted, uploads the attached
 * images under the protocol that came back. sendMainframe joins 22 WP03VO fields into one
 * fixed-layout string and reads the fixed-width reply into a new WP07VO. It then calls sendImage
 * itself, so a caller normally only calls sendMainframe. sendImage posts the WP07VO identifiers
 * with the Base64 images and passes the WP03VO, WP07VO and parsed WP09 to view.success. The
 * progress indicator stays on from the first request until the upload ends or either step fails.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEAnexarContract;
import br.gov.sp.der.mobile.model.PAEImagens;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;
import br.gov.sp.der.mobile.model.WP09;
import br.gov.sp.der.mobile.server.RetrofitImageServer;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadPAEAnexarPresenter implements CadPAEAnexarContract.presenter {

    /**
     * View that gets the progress, alert and success calls from both requests; the constructor
     * sets it once.
     */
    CadPAEAnexarContract.view view;

    /**
     * The view is set up while the presenter is being built, so it must be ready for initView
     * before the constructor returns.
     */
    public CadPAEAnexarPresenter(CadPAEAnexarContract.view view){
        this.view = view;
        view.initView();
    }

    @Override
    public void sendMainframe(WP03VO wp03VO, final List<String> imgBase64List) {
        view.showProgress(true);
        // The fields are joined with no separators, so each getter must already hold a value of
        // its fixed width; a wrong width shifts every field after it. Unlike the request sent in
        // the driver step, this one starts with date and time.
        String content = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                wp03VO.getData(), wp03VO.getHora(), wp03VO.getPlaca(), wp03VO.getAit(),
                wp03VO.getRegistro(), wp03VO.getUf(), wp03VO.getEnq(), wp03VO.getDcEnq(),
                wp03VO.getDtInf(), wp03VO.getMunInf(), wp03VO.getdMunInf(), wp03VO.getNome(),
                wp03VO.getEndereco(), wp03VO.getNumero(), wp03VO.getComplemento(),
                wp03VO.getBairro(), wp03VO.getCep(), wp03VO.getMunicipio(),
                wp03VO.getDescMunicipio(), wp03VO.getdTent(), wp03VO.getUfEnd(),
                wp03VO.getEmail());

        // Filled only from a "00" reply and then passed to sendImage.
        final WP07VO wp07VO = new WP07VO();

        RetrofitServer.getInstance().sendMainframeWP07(content, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A reply too short for the offsets below, or a missing body, throws; the catch
                // turns it into the generic error.
                try {
                    if (response.code() == 200) {
                        String resp = response.body().getResponse();
                        // Any other two-character prefix is an error reply that carries a code and
                        // a message.
                        if (resp.substring(0, 2).equals("00")) {
                            // Fixed-width mainframe response fields
                            wp07VO.setData(resp.substring(22, 30));
                            wp07VO.setHora(resp.substring(30, 36));
                            wp07VO.setPlaca(resp.substring(36, 46));
                            wp07VO.setAit(resp.substring(46, 56));
                            wp07VO.setProcesso(resp.substring(56, 64));
                            wp07VO.setVolume(resp.substring(64, 72));
                            wp07VO.setAnoOf(resp.substring(72, 76));
                            wp07VO.setNumOf(resp.substring(76, 86));
                            wp07VO.setDtProt(resp.substring(86, 94));
                            wp07VO.setHrProt(resp.substring(94, 100));

                            // Progress is not hidden here, because sendImage keeps it on and hides
                            // it when the upload ends.
                            sendImage(wp03VO, wp07VO, imgBase64List);
                        } else {
                            // Error replies carry a four-character code at 2..6 and a message at
                            // 6..79, so a reply shorter than 79 characters falls into the catch.
                            String cod = resp.substring(2, 6);
                            String msg = resp.substring(6, 79);
                            view.showAlert(cod, MyStringUtil.acentuarPalavras(msg));
                            view.showProgress(false);
                        }
                    } else {
                        view.showAlert("Erro", "Não foi possível realizar a operação.");
                        view.showProgress(false);
                    }
                } catch (Exception e) {
                    view.showAlert("Erro", "Não foi possível realizar a operação.");
                    view.showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showAlert("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);
            }
        });
    }

    @Override
    public void sendImage(final WP03VO wp03VO, WP07VO wp07VO, List<String> imgBase64List) {
        view.showProgress(true);
        // The placa is trimmed and every space is removed from the AIT, so "AB 1234567 " becomes
        // "AB1234567"; anoOf, numOf and the literal tag "CADPAEAND1" go with them.
        PAEImagens paeImagens = new PAEImagens(wp07VO.getPlaca().trim(), wp07VO.getAit().replace(" ", "").trim(), wp07VO.getAnoOf(), wp07VO.getNumOf(), "CADPAEAND1", imgBase64List);

        RetrofitImageServer.getInstance().sendImages(paeImagens, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An empty or short body throws in substring or WP09; the catch shows the generic
                // error.
                try {
                    if (response.code() == 200) {
                        // Only a 200 reply that starts with "00" is parsed into WP09; a 200 with
                        // another prefix gets the same corrupted-file message as a 406.
                        if (response.body().substring(0, 2).equals("00")) {
                            WP09 wp09 = new WP09(response.body());
                            view.success(wp03VO, wp07VO, wp09);
                        } else {
                            view.showAlert("Erro", "Erro ao enviar a imagem!\n" +
                                    "Não foi possível gerar a penalidade de advertência por escrito." +
                                    "O arquivo está corrompido, por favor, tente novamente.\n");
                        }
                    } else if (response.code() == 406) {
                        view.showAlert("Erro", "Erro ao enviar a imagem!\n" +
                                "Não foi possível gerar a penalidade de advertência por escrito." +
                                "O arquivo está corrompido, por favor, tente novamente.\n");
                    } else {
                        // Any other status code asks the user to try again later rather than
                        // reporting a corrupted file.
                        view.showAlert("Erro", "Erro ao enviar a imagem!\n" +
                                "Não foi possível gerar a penalidade de advertência por escrito.\n" +
                                "Por favor, tente novamente mais tarde.\n");
                    }
                } catch (Exception e) {
                    view.showAlert("Erro", "Não foi possível realizar a operação.");
                }
                // Runs after every branch and after the catch, so the indicator is hidden once the
                // upload has any outcome.
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure or an unreadable reply gets the try-later message, not the
                // corrupted-file one.
                view.showAlert("Erro", "Erro ao enviar a imagem!\n" +
                        "Não foi possível gerar a penalidade de advertência por escrito.\n" +
                        "Por favor, tente novamente mais tarde.\n");
                view.showProgress(false);
            }
        });
    }
}
