/*
 * Runs two mainframe lookups for the view, one by plate and AIT (sendMainframeWP06) and one by
 * protocol number (sendMainframeWP14), and turns the fixed-width reply into a WP06VO for the view.
 * Each lookup shows progress, builds a padded request string and sends it asynchronously through
 * the RetrofitServer singleton. An HTTP 200 body goes to fillModelVO, which calls view.success on
 * a "00" status or shows the mainframe's own code and message otherwise. Any other status, a
 * transport failure or an exception shows a generic error, and every path ends by hiding progress.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import android.util.Log;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEPesquisaRecursoContract;
import br.gov.sp.der.mobile.model.WP06VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaPAEPresenter implements CadPAEPesquisaRecursoContract.presenter {

    CadPAEPesquisaRecursoContract.view view;

    /**
     * Calls view.initViews() right away, so the view must be ready to build its widgets by the
     * time it creates this presenter.
     */
    public PesquisaPAEPresenter(CadPAEPesquisaRecursoContract.view view)
    {
        this.view = view;

        this.view.initViews();
    }

    @Override
    public void pesquisa(String placa, String ait)
    {
        view.showProgress(true);
        try
        {
            // Left-aligns the plate in 10 characters, e.g. "abc1234" becomes "ABC1234   ", which
            // puts the AIT at offset 10 in the request.
            placa = String.format("%-10s", placa.toUpperCase());
            // Upper-cases the AIT and strips hyphens, e.g. "ab-12" becomes "AB12".
            ait = ait.toUpperCase().replace("-", "");

            // Reads the third character before the blank check below, so a null AIT or one shorter
            // than three characters throws and lands in the outer catch.
            boolean thirdIsDigit = MyStringUtil.isNumeric(String.valueOf(ait.charAt(2)));

            // A non-blank AIT whose third character is numeric gets a space after its first two
            // characters, e.g. "AB12345" becomes "AB 12345". Otherwise it is sent unchanged.
            ait = !ait.trim().equals("") && thirdIsDigit ? String.format("%s %s", ait.substring(0, 2), ait.substring(2)) : ait;

            // No separator is used, so the AIT starts at offset 10 only because the plate is
            // padded to that width, and the marker after it at 20 because the AIT is padded to 10.
            String param = String.format("%s%-10s", placa, ait);

            // The call is asynchronous, so the outer catch only covers errors raised while
            // building the request. The callbacks hide progress themselves.
            RetrofitServer.getInstance().sendMainframeWP06(param, new Callback<ServerResponse>() {

                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    // Only status 200 counts as success; any other code, 2xx included, shows the
                    // generic error.
                    if (response.code() == 200)
                    {
                        String responseString = response.body().getResponse();

                        try
                        {
                            // Parse errors, such as a reply shorter than a field offset, are
                            // caught here. Progress is still hidden because the
                            // showProgress(false) call sits outside this try.
                            fillModelVO(responseString);
                        }
                        catch (Exception e)
                        {
                            view.showMessage("Erro", "Não foi possível realizar a operação.");
                        }
                    }
                    else
                    {
                        view.showMessage("Erro", "Não foi possível realizar a operação.");
                    }

                    view.showProgress(false);
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    view.showMessage("Erro", "Não foi possível realizar a operação.");
                    view.showProgress(false);
                }
            });
        }
        catch (Exception e)
        {
            view.showMessage("Erro", "Não foi possível realizar a operação.");
            view.showProgress(false);
        }
    }

    @Override
    public void pesquisa(String protocolo){
        view.showProgress(true);
        try
        {
            // Left-aligns the protocol in 14 characters before sending it as the whole request.
            protocolo = String.format("%-14s", protocolo.toUpperCase());

            RetrofitServer.getInstance().sendMainframeWP14(protocolo, new Callback<ServerResponse>() {

                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    if (response.code() == 200)
                    {
                        String responseString = response.body().getResponse();

                        try
                        {
                            // The WP14 reply is parsed with the same WP06VO layout and reaches the
                            // view through the same success path.
                            fillModelVO(responseString);
                        }
                        catch (Exception e)
                        {
                            view.showMessage("Erro", "Não foi possível realizar a operação.");
                        }
                    }
                    else
                    {
                        view.showMessage("Erro", "Não foi possível realizar a operação.1");
                    }

                    view.showProgress(false);
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    view.showMessage("Erro", "Não foi possível realizar a operação.");
                    view.showProgress(false);
                }
            });
        }
        catch (Exception e)
        {
            view.showMessage("Erro", "Não foi possível realizar a operação.");
            view.showProgress(false);
        }
    }

    private void fillModelVO(String responseString)
    {
        // The first two characters are a status, and only "00" means the remaining layout holds
        // data.
        if (responseString.substring(0, 2).equals("00"))
        {
            WP06VO vo = new WP06VO();

            // Each field runs from its own start index to the next field's start index, so the
            // order of the WP06VO index constants defines every slice.
            vo.setDataC(responseString.substring(WP06VO.INDEX_DATAC, WP06VO.INDEX_HORAC));
            vo.setHoraC(responseString.substring(WP06VO.INDEX_HORAC, WP06VO.INDEX_ANO_OF));
            vo.setAnoOf(responseString.substring(WP06VO.INDEX_ANO_OF, WP06VO.INDEX_NUM_OF));
            vo.setNumOf(responseString.substring(WP06VO.INDEX_NUM_OF, WP06VO.INDEX_DATAPROT));
            vo.setDataProt(responseString.substring(WP06VO.INDEX_DATAPROT, WP06VO.INDEX_HORAPROT));
            vo.setHoraProt(responseString.substring(WP06VO.INDEX_HORAPROT, WP06VO.INDEX_RESULT));
            vo.setResult(responseString.substring(WP06VO.INDEX_RESULT, WP06VO.INDEX_PLAC));
            vo.setPlaca(responseString.substring(WP06VO.INDEX_PLAC, WP06VO.INDEX_AIIP));
            vo.setAit(responseString.substring(WP06VO.INDEX_AIIP, WP06VO.INDEX_NOME));
            vo.setNome(responseString.substring(WP06VO.INDEX_NOME, WP06VO.INDEX_FILLER));
            vo.setFiller(responseString.substring(WP06VO.INDEX_FILLER, WP06VO.INDEX_REG));
            vo.setUf(responseString.substring(WP06VO.INDEX_UF, WP06VO.INDEX_DMUN));
            vo.setMunicipio(responseString.substring(WP06VO.INDEX_DMUN, WP06VO.INDEX_DTLIM));
            vo.setDtLimi(responseString.substring(WP06VO.INDEX_DTLIM, WP06VO.INDEX_DTPOST));
            vo.setDtPost(responseString.substring(WP06VO.INDEX_DTPOST, WP06VO.INDEX_CPF));
            vo.setCpf(responseString.substring(WP06VO.INDEX_CPF, WP06VO.INDEX_RG));
            vo.setRg(responseString.substring(WP06VO.INDEX_RG, WP06VO.INDEX_UFRG));
            vo.setUfRg(responseString.substring(WP06VO.INDEX_UFRG, WP06VO.INDEX_ENQ));
            vo.setEnq(responseString.substring(WP06VO.INDEX_ENQ, WP06VO.INDEX_DC));
            vo.setDig(responseString.substring(WP06VO.INDEX_DC, WP06VO.INDEX_PROC));

            // Processo and volume are read only when the reply is exactly 225 characters.
            // Otherwise both are set to empty strings, so later formatting never gets null.
            if (responseString.length() == 225)
            {
                vo.setProcesso(responseString.substring(WP06VO.INDEX_PROC, WP06VO.INDEX_VOL));
                vo.setVolume(responseString.substring(WP06VO.INDEX_VOL, 225));
            }
            else {
                vo.setProcesso("");
                vo.setVolume("");
            }

            Log.i("WP06_DATAC: ", vo.getDataC());
            Log.i("WP06_HORAC: ", vo.getHoraC());
            Log.i("WP06_ANOOF: ", vo.getAnoOf());
            Log.i("WP06_NUMOF: ", vo.getNumOf());
            Log.i("WP06_DATAPROT: ", vo.getDataProt());
            Log.i("WP06_HORAPROT: ", vo.getHoraProt());
            Log.i("WP06_RESULT: ", vo.getResult());
            Log.i("WP06_PLACA: ", vo.getPlaca());
            Log.i("WP06_AIT: ", vo.getAit());
            Log.i("WP06_FILLER: ", vo.getFiller());
            Log.i("WP06_UF: ", vo.getUf());
            Log.i("WP06_MUNICIPIO: ", vo.getMunicipio());
            Log.i("WP06_DTLIM: ", vo.getDtLimi());
            Log.i("WP06_DTPOST: ", vo.getDtPost());
            Log.i("WP06_UFRG: ", vo.getUfRg());
            Log.i("WP06_ENQ: ", vo.getEnq());
            Log.i("WP06_DIG: ", vo.getDig());
            Log.i("WP06_PROCESSO: ", vo.getProcesso());
            Log.i("WP06_VOLUME: ", vo.getVolume());

            // The view receives the filled VO only on the "00" branch.
            view.success(vo);
        }
        else
        {
            // On error the reply holds a 4-character code at offsets 2 to 6 and a 73-character
            // message at 6 to 79. A reply shorter than 79 characters throws, and the caller's
            // catch shows the generic error.
            String codigo = responseString.substring(2, 6);
            String mensagem = responseString.substring(6, 79);

            view.showMessage(codigo, MyStringUtil.acentuarPalavras(mensagem));
        }
    }
}
