/*
 * Sends a plate and AIT query to the mainframe WR12 transaction through RetrofitServer and turns
 * the fixed-width reply into a WR12VO for the view. Both inputs are upper-cased and left-justified
 * to 10 characters, and the AIT may gain a space after its two-letter prefix. In the reply, "00"
 * in the first two characters means a record was found and every field is sliced at a fixed
 * offset. Any other reply becomes a message to the view. Every path ends with showProgress(false),
 * and any exception while slicing becomes the generic message.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Recursos.Pesquisa;

import android.util.Log;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Pesquisa.PesquisaRecursosContract;
import br.gov.sp.der.mobile.model.WR12VO;
import br.gov.sp.der.mobile.server.RetrofitServer;
import br.gov.sp.der.mobile.server.ServerResponse;
import br.gov.sp.der.mobile.util.MyStringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaRecursosPresenter implements PesquisaRecursosContract.presenter {

    PesquisaRecursosContract.view view;

    public PesquisaRecursosPresenter(PesquisaRecursosContract.view view){
        this.view = view;
        view.initViews();
    }

    @Override
    public void pesquisa(String placa, String ait) {

        this.view.showProgress(true);

        // Left-justifies to 10 characters: "ABC1234" becomes "ABC1234   ". Longer input is not
        // cut.
        placa = String.format("%-10s", placa.toUpperCase());
        // Hyphens are removed before padding, so "AB-1234567" becomes "AB1234567 ".
        ait = String.format("%-10s", ait.toUpperCase().replace("-", "").toUpperCase());
        // A blank AIT, or one whose third character is not a digit, is used as padded. Otherwise a
        // space goes after the first two characters: "AB1234567 " becomes "AB 1234567 ". Padding
        // to 10 first means charAt(2) cannot go out of range.
        String paramPesquisa = String.format("%s%s", placa, ait.trim().equals("") || !MyStringUtil.isNumeric(String.valueOf(ait.charAt(2))) ? ait : String.format("%s %s", ait.substring(0, 2), ait.substring(2)));

        RetrofitServer.getInstance().sendMainframeWR12(paramPesquisa, new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                try{
                    if(response.code() == 200){

                        String caracteres = response.body().getResponse();

                        // The first two characters are the status code of the transaction.
                        String codErro = caracteres.substring(0, 2);
                        if(codErro.equals("00")){

                            // Offsets below follow the reply layout. For example, characters 22-29
                            // are dataC and 30-35 are horaC. Each end index is the next field's
                            // start, so a reply shorter than 180 characters throws and ends in the
                            // catch below.
                            WR12VO wr = new WR12VO();
                            wr.setDataC(caracteres.substring(22, 30));
                            wr.setHoraC(caracteres.substring(30, 36));
                            wr.setAnoOf(caracteres.substring(36, 40));
                            wr.setNumOf(caracteres.substring(40, 50));
                            wr.setDataProt(caracteres.substring(50, 58));
                            wr.setHoraProt(caracteres.substring(58, 64));
                            wr.setResult(caracteres.substring(64, 65));
                            wr.setPlaca(caracteres.substring(65, 75));
                            wr.setAit(caracteres.substring(75, 85));
                            wr.setNome(caracteres.substring(85, 115));
                            wr.setEnq(caracteres.substring(115, 119));
                            wr.setDc(caracteres.substring(119, 120));
                            wr.setCodMunicipio(caracteres.substring(120, 125));
                            wr.setDataInfracao(caracteres.substring(125, 133));
                            wr.setMunicipio(caracteres.substring(133, 163));
                            wr.setProcesso(caracteres.substring(163, 171));
                            wr.setVolume(caracteres.substring(171, 179));

                            // Only "1" at offset 179 counts as late; any other character is stored
                            // as "false". Both values are strings, not booleans.
                            if(caracteres.substring(179, 180).equals("1")){
                                wr.setIntempestivo("true");
                            }else{
                                wr.setIntempestivo("false");
                            }

                            Log.i("WR12_DATAC:", wr.getDataC());
                            Log.i("WR12_HORAC:", wr.getHoraC());
                            Log.i("WR12_ANOOF:", wr.getAnoOf());
                            Log.i("WR12_NUMOF:", wr.getNumOf());
                            Log.i("WR12_DATAPROT:", wr.getDataProt());
                            Log.i("WR12_HORAPROT:", wr.getHoraProt());
                            Log.i("WR12_RESULT:", wr.getResult());
                            Log.i("WR12_PLACA:", wr.getPlaca());
                            Log.i("WR12_AIT:", wr.getAit());
                            Log.i("WR12_ENQ:", wr.getEnq());
                            Log.i("WR12_DC:", wr.getDc());
                            Log.i("WR12_CODMUNICIPIO:", wr.getCodMunicipio());
                            Log.i("WR12_DATAINFRACAO:", wr.getDataInfracao());
                            Log.i("WR12_MUNICIPIO:", wr.getMunicipio());
                            Log.i("WR12_DATAINFRACAO:", wr.getDataInfracao());
                            Log.i("WR12_MUNICIPIO:", wr.getMunicipio());
                            Log.i("WR12_PROCESSO:", wr.getProcesso());
                            Log.i("WR12_VOLUME:", wr.getVolume());
                            Log.i("WR12_INTEMPESTIVO:", caracteres.substring(179, 180) + " - " + wr.getIntempestivo());
                            view.success(wr);

                        }else if(caracteres.contains("WINDOW")){
                            view.showMessage("Erro", "Não foi possível realizar a operação.");
                        }else {
                            // Error replies carry a 4-character code at 2-5 and message text at
                            // 6-78. A shorter reply throws and is caught below.
                            String cod = caracteres.substring(2, 6);
                            String msg = caracteres.substring(6, 79);
                            // The message text is passed through acentuarPalavras before display.
                            view.showMessage(cod,MyStringUtil.acentuarPalavras(msg));
                        }
                    }else{
                        view.showMessage("Erro", "Não foi possível realizar a operação.");
                    }
                }catch (Exception e){
                    view.showMessage("Erro", "Não foi possível realizar a operação.");
                }

                // This is reached after every branch, including caught exceptions, so progress is
                // always switched off once a response arrives.
                view.showProgress(false);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                view.showMessage("Erro", "Não foi possível realizar a operação.");
                view.showProgress(false);
            }
        });

    }
}
