/*
 * Looks up an infraction on the mainframe from the plate, AIT, registration, state and e-mail
 * typed by the user. send normalises each value to its fixed width, stores them in a new WP03VO
 * and sends them joined together. On a "00" reply it fills that WP03VO from fixed offsets and
 * hands it to view.nextStep. Other replies, non-200 codes, short replies and network failures each
 * end in an alert, and the loading indicator is hidden afterwards.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEPesquisaContract;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadPAEPesquisaPresenter implements CadPAEPesquisaContract.presenter {


    CadPAEPesquisaContract.view view;

    public CadPAEPesquisaPresenter(CadPAEPesquisaContract.view view){
        this.view = view;
        view.initView();
    }

    @Override
    public void send(String placa, String ait, String registro, String uf, String email) {
        view.showLoading(true);

        // The plate is upper-cased and right-padded to 10 characters.
        placa = String.format("%-10s", placa.toUpperCase());
        ait = ait.toUpperCase();
        ait = ait.replace("-", "");

        // Separate the two-letter prefix from the number
        if(!ait.trim().equals("")){
            // A non-blank AIT must have at least three characters, since charAt(2) is read. If the
            // third character is a digit, a space is inserted after the first two: "AB-1234567"
            // loses its hyphen to become "AB1234567", then "AB 1234567".
            if (MyStringUtil.isNumeric(String.valueOf(ait.charAt(2)))) {
                ait = String.format("%s %s", ait.substring(0, 2), ait.substring(2));
            }
        }

        // The registration must be a number that fits in a long, or parseLong throws before the
        // request is sent. It is zero-padded to 11 digits, so "12345" becomes "00000012345".
        registro = String.format("%011d", Long.parseLong(registro));
        // Keeps only the first two characters of the state, so it must have at least two.
        uf = uf.toUpperCase().substring(0,2);
        // The e-mail is upper-cased and padded to 100 characters.
        email = String.format("%-100s", email.toUpperCase());

        final WP03VO wp03VO = new WP03VO(placa, ait, registro, uf, email);

        // The request is placa(10) + AIT(10) + registro(11) + UF(2) + email(100). The AIT is
        // right-padded, so "AB1234567" (no space added) becomes "AB1234567 ".
        String content = String.format("%s%-10s%s%s%s",
                wp03VO.getPlaca(), wp03VO.getAit(), wp03VO.getRegistro(),
                wp03VO.getUf(), wp03VO.getEmail());

        RetrofitServer.getInstance().sendMainframe(content, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                try{
                    if (response.code() == 200) {
                        String resp = response.body().getResponse();
                        if (resp.substring(0, 2).equals("00")) {
                            // Fixed-width mainframe response fields
                            wp03VO.setPlaca(resp.substring(36, 46));
                            wp03VO.setAit(resp.substring(46, 56));
                            wp03VO.setRegistro(resp.substring(56, 67));
                            wp03VO.setUf(resp.substring(67, 69));
                            wp03VO.setEnq(resp.substring(69, 73));
                            wp03VO.setDcEnq(resp.substring(73, 74));
                            wp03VO.setDescEnq(resp.substring(74, 274));
                            wp03VO.setDtInf(resp.substring(274, 282));
                            wp03VO.setMunInf(resp.substring(282, 287));
                            wp03VO.setdMunInf(resp.substring(287, 317));
                            wp03VO.setNome(resp.substring(317, 347));
                            wp03VO.setEndereco(resp.substring(347, 377));
                            wp03VO.setNumero(resp.substring(377, 382));
                            wp03VO.setComplemento(resp.substring(382, 392));
                            wp03VO.setBairro(resp.substring(392, 407));
                            wp03VO.setCep(resp.substring(407, 415));
                            wp03VO.setMunicipio(resp.substring(415, 420));
                            wp03VO.setDescMunicipio(resp.substring(420, 450));
                            wp03VO.setdTent(resp.substring(450, 458));
                            wp03VO.setProcesso(resp.substring(458, 466));
                            wp03VO.setVolume(resp.substring(466, 474));
                            wp03VO.setEmail(resp.substring(474, 574));
                            wp03VO.setUfEnd(resp.substring(574, 576));
                            view.nextStep(wp03VO);
                        } else {
                            // "WINDOW" replies get the generic message; other errors show the code
                            // at 2..6 and the message at 6..79.
                            if(resp.contains("WINDOW")){
                                view.showAlert("Erro", "Não foi possível realizar a operação.");
                            } else {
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

                // Runs after every branch, including the catch.
                view.showLoading(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showAlert("Erro", "Não foi possível realizar a operação.");
                view.showLoading(false);
            }
        });
    }
}
