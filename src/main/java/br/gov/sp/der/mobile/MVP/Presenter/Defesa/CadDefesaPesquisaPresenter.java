/*
 * Normalises the placa and ait input and sends them, concatenated, to the mainframe as a WD10
 * request. On a "00" reply it parses the fixed-width fields into a WD10VO and passes it to
 * view.success. Errors from the status, the reply code or parsing all surface through
 * view.showError. Progress is switched off after every response or failure.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Defesa;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaPesquisaContract;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CadDefesaPesquisaPresenter implements CadDefesaPesquisaContract.presenter {

    CadDefesaPesquisaContract.view view;

    public CadDefesaPesquisaPresenter(CadDefesaPesquisaContract.view view) {
        this.view = view;
        view.initViews();
    }

    @Override
    public void sendToMainframe(String placa, String ait) {
        view.showProgress(true);

        // Placa is uppercased and right-padded to 10 characters, so "abc1234" becomes "ABC1234
        // "; a longer value is not truncated.
        placa = String.format("%-10s", placa.toUpperCase());
        ait = ait.toUpperCase().replace("-", "");
        // Hyphens are removed, and when the third character is a digit a space is inserted after
        // the first two. For example "ab-1234567" becomes "AB1234567" and then "AB 1234567". The
        // length check keeps charAt(2) in range.
        boolean isNumeric = ait.length() > 2 && MyStringUtil.isNumeric(String.valueOf(ait.charAt(2)));

        if (!ait.trim().equals("") && isNumeric) {
            ait = String.format("%s %s", ait.substring(0, 2), ait.substring(2));
        }

        final WD10VO wd10VO = new WD10VO(placa, ait);

        // The post body is the padded placa followed directly by the ait, so the fixed
        // 10-character placa keeps the ait at a fixed offset.
        String post = String.format("%s%s", placa, ait);
        RetrofitServer.getInstance().sendMainframeWD10(post, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                try {
                    if (response.code() == 200) {
                        String responseText = response.body().getResponse();
                        if (responseText.substring(0, 2).equals("00")) {
                            // The success layout is 22–30 date, 30–36 time, 36–46 placa, 46–56
                            // ait, 56–86 municipio, 86–94 DtInf, 94–102 dTent, 102–106 Enq,
                            // 106–107 DcEnq, 107–307 DescEnq and 307–337 Nome. A reply shorter
                            // than 337 characters throws and shows the generic error.
                            wd10VO.setData(responseText.substring(22, 30));
                            wd10VO.setHora(responseText.substring(30, 36));
                            wd10VO.setPlaca(responseText.substring(36, 46));
                            wd10VO.setAit(responseText.substring(46, 56));
                            wd10VO.setMunicipio(responseText.substring(56, 86));
                            wd10VO.setDtInf(responseText.substring(86, 94));
                            wd10VO.setdTent(responseText.substring(94, 102));
                            wd10VO.setEnq(responseText.substring(102, 106));
                            wd10VO.setDcEnq(responseText.substring(106, 107));
                            wd10VO.setDescEnq(responseText.substring(107, 307));
                            wd10VO.setNome(responseText.substring(307, 337));

                            view.success(wd10VO);
                        } else {
                            // "WINDOW" gets the generic text. Otherwise characters 2–6 are the
                            // title and 6–79 the message, and a shorter reply throws into the
                            // catch.
                            if (responseText.contains("WINDOW")) {
                                view.showError("Erro", "Não foi possível realizar a operação.");
                            } else {
                                String codigo = responseText.substring(2, 6);
                                String mensagem = responseText.substring(6, 79);
                                view.showError(codigo, MyStringUtil.acentuarPalavras(mensagem));
                            }
                        }
                    } else {
                        view.showError("Erro", "Não foi possível realizar a operação.");
                    }
                } catch (Exception e) {
                    view.showError("Erro", "Não foi possível realizar a operação.");
                }

                // Runs on every response path, including caught exceptions, so progress always
                // ends here.
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showError("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);
            }
        });
    }
}
