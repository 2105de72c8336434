/*
 * Sends the driver's corrected address and contact data to the mainframe and copies its
 * fixed-width reply back into the same WP03VO. sendToMainframe first pads and upper-cases the
 * editable fields in place, then joins 22 fields into one request string. On a "00" reply it
 * overwrites that object's fields from fixed offsets and passes it to view.success. The caller's
 * WP03VO is therefore changed both before the request and when the reply arrives. Every reply or
 * failure ends with the progress indicator hidden, and an error shows an alert.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAECondutorContract;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadPAECondutorPresenter implements CadPAECondutorContract.presenter {

    CadPAECondutorContract.view view;

    /**
     * The view is set up first and then filled, so fillViews can rely on initViews having run.
     */
    public CadPAECondutorPresenter(CadPAECondutorContract.view view){
        this.view = view;
        view.initViews();
        view.fillViews();
    }

    @Override
    public void sendToMainframe(final WP03VO wp03VO) {
        view.showProgress(true);

        // Pad fields to the fixed widths expected by the mainframe
        wp03VO.setEndereco(String.format("%-30s", wp03VO.getEndereco().toUpperCase()));
        // numero and municipio must be digit strings. Otherwise parseLong throws, and it does so
        // before the request is sent and outside the callback's catch.
        wp03VO.setNumero(String.format("%05d", Long.parseLong(wp03VO.getNumero())));
        wp03VO.setComplemento(String.format("%-10s", wp03VO.getComplemento().toUpperCase()));
        wp03VO.setBairro(String.format("%-15s", wp03VO.getBairro().toUpperCase()));
        wp03VO.setMunicipio(String.format("%05d", Long.parseLong(wp03VO.getMunicipio())));
        wp03VO.setDescMunicipio(String.format("%-30s", wp03VO.getDescMunicipio().toUpperCase()));
        wp03VO.setEmail(String.format("%-100s", wp03VO.getEmail().toUpperCase()));

        // The field order differs from the attachment step: it starts with placa rather than date
        // and time, and it carries processo and volume before ufEnd.
        String content = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                wp03VO.getPlaca(), wp03VO.getAit(), wp03VO.getRegistro(),
                wp03VO.getUf(), wp03VO.getEnq(), wp03VO.getDcEnq(), wp03VO.getDtInf(),
                wp03VO.getMunInf(), wp03VO.getdMunInf(), wp03VO.getNome(), wp03VO.getEndereco(),
                wp03VO.getNumero(), wp03VO.getComplemento(), wp03VO.getBairro(), wp03VO.getCep(),
                wp03VO.getMunicipio(), wp03VO.getDescMunicipio(), wp03VO.getdTent(),
                wp03VO.getProcesso(), wp03VO.getVolume(), wp03VO.getUfEnd(),
                wp03VO.getEmail());

        RetrofitServer.getInstance().sendMainframeWP04(content, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                try{
                    if (response.code() == 200) {
                        String resp = response.body().getResponse();
                        if (resp.substring(0, 2).equals("00")) {
                            // Fixed-width mainframe response fields
                            wp03VO.setData(resp.substring(22, 30));
                            wp03VO.setHora(resp.substring(30, 36));
                            wp03VO.setPlaca(resp.substring(36, 46));
                            wp03VO.setAit(resp.substring(46, 56));
                            wp03VO.setRegistro(resp.substring(56, 67));
                            wp03VO.setUf(resp.substring(67, 69));
                            wp03VO.setEnq(resp.substring(69, 73));
                            wp03VO.setDcEnq(resp.substring(73, 74));
                            wp03VO.setDtInf(resp.substring(74, 82));
                            wp03VO.setMunInf(resp.substring(82, 87));
                            wp03VO.setdMunInf(resp.substring(87, 117));
                            wp03VO.setNome(resp.substring(117, 147));
                            wp03VO.setEndereco(resp.substring(147, 177));
                            wp03VO.setNumero(resp.substring(177, 182));
                            wp03VO.setComplemento(resp.substring(182, 192));
                            wp03VO.setBairro(resp.substring(192, 207));
                            wp03VO.setCep(resp.substring(207, 215));
                            wp03VO.setMunicipio(resp.substring(215, 220));
                            wp03VO.setDescMunicipio(resp.substring(220, 250));
                            wp03VO.setdTent(resp.substring(250, 258));
                            wp03VO.setProcesso(resp.substring(258, 266));
                            wp03VO.setVolume(resp.substring(266, 274));
                            wp03VO.setUfEnd(resp.substring(274, 276));
                            wp03VO.setEmail(resp.substring(276, 376));
                            wp03VO.setAnoOf(resp.substring(376, 380));
                            wp03VO.setNumOf(resp.substring(380, 390));
                            view.success(wp03VO);
                        } else {
                            // A reply containing "WINDOW" gets the generic message instead of a
                            // code and text read from fixed offsets.
                            if(resp.contains("WINDOW")){
                                view.showAlert("Erro", "Não foi possível realizar a operação.");
                            } else {
                                // The code is read at 2..6 and the message at 6..79;
                                // acentuarPalavras is applied to the message before it is shown.
                                String cod = resp.substring(2, 6);
                                String msg = resp.substring(6, 79);
                                view.showAlert(cod, MyStringUtil.acentuarPalavras(msg));
                            }
                        }
                    }else{
                        view.showAlert("Erro", "Não foi possível realizar a operação.");
                    }
                }catch (Exception ex){
                    view.showAlert("Erro", "Não foi possível realizar a operação.");
                }

                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showAlert("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);
            }
        });
    }
}
