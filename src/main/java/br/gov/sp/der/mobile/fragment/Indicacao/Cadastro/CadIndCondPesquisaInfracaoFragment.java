/*
 * Collects a vehicle plate and an infraction (AIT) number, checks their lengths, and queries the
 * mainframe on a background AsyncTask. actionPesquisar normalises and validates the input and then
 * starts BuscaIndicacaoCondutorWorker. The worker locks the form, sends the command built by
 * MFLI11VO, and slices the fixed-width reply into the shared mfLi11VO field. onPostExecute then
 * either pushes CadIndCondPesquisaCondutorFragment with that object as its argument or shows the
 * error text in a dialog. The hosting activity is cast to FragmentContainer, so it must implement
 * that type.
 */
package br.gov.sp.der.mobile.fragment.Indicacao.Cadastro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.JsonRespMF;
import br.gov.sp.der.mobile.model.MFLI11VO;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

public class CadIndCondPesquisaInfracaoFragment extends BaseFragment {

    private View rootView;
    private EditText txtPlaca;
    private EditText txtAit;
    private Button btnAvancar;
    private ProgressBar progressBar;
    /**
     * mfLi11VO is written by the worker on its background thread and read in onPostExecute, so it
     * carries the query result from one to the other.
     */
    private MFLI11VO mfLi11VO, mfLi11VOArguments;

    /**
     * Diversos
     */
    private IndicacaoListAdapter adapter;
    /**
     * A new worker is created for each search because an AsyncTask instance can be executed only
     * once.
     */
    private BuscaIndicacaoCondutorWorker task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cad_ind_cond_pesquisa_infracao, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        txtPlaca = rootView.findViewById(R.id.txtPlaca);
        // The seven-position pattern matches the length of 7 that actionPesquisar requires after
        // normalisation.
        txtPlaca.addTextChangedListener(Mask.insertGeneric("#######", txtPlaca));
        txtAit = rootView.findViewById(R.id.txtAit);
        txtAit.addTextChangedListener(Mask.insertAit(txtAit));
        btnAvancar = rootView.findViewById(R.id.btnAvançar);
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionPesquisar();
            }
        });

        return rootView;
    }

    private void actionPesquisar() {
        final FragmentContainer container = (FragmentContainer) getActivity();

        String placa = MyStringUtil.verificarAjustarPlacaMF(txtPlaca.getText().toString());
        // Hyphens are stripped before normalisation, and the result must then be exactly 10
        // characters long to pass validation.
        String ait = MyStringUtil.verificarAjustarAitMF(txtAit.getText().toString().replace("-", ""));

        // The keyboard is hidden on both fields before any alert or query, so it does not cover
        // the dialog.
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtAit.getWindowToken(), 0);

        // The checks run in order and the first failure shows its message and stops. Emptiness is
        // tested before length, so a blank plate gets the prompt to type one rather than the
        // invalid-plate message.
        if (placa == null || placa.trim().equalsIgnoreCase("")) {
            alertMessage(getActivity(), "Aviso", "Por favor, digite a Placa!");
        } else if (placa.trim().length() != 7) {
            alertMessage(getActivity(), "Aviso", "Placa inválida, por favor verifique!");
        } else if (ait == null || ait.trim().equalsIgnoreCase("")) {
            alertMessage(getActivity(), "Aviso", "Por favor, digite o Auto de Infração!");
        } else if (ait.trim().length() != 10) {
            alertMessage(getActivity(), "Aviso", "Auto de Infração inválido, por favor verifique!");
        } else {
            task = new BuscaIndicacaoCondutorWorker();
            task.execute(new String [] { placa, ait });
        }

    }

    private void alertMessage(Context c, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(titulo);
        // The OK listener is empty, so pressing it only dismisses the dialog.
        builder.setMessage(mensagem).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    private void confirmMessage(Context c, String titulo, String mensagem){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(titulo);
        // The dialog cannot be cancelled by back or an outside tap, and both buttons only dismiss
        // it.
        builder.setMessage(mensagem).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * AsyncTask em 2 plano para para não travar a UI.
     */
    class BuscaIndicacaoCondutorWorker extends AsyncTask<String, Void, Boolean> {

        /**
         * json keeps the raw reply. msg is filled on every failure path. msgTitle stays "Erro"
         * unless the mainframe itself reports an error.
         */
        JsonRespMF json = null;
        String msg="";
        String msgTitle="Erro";

        @Override
        protected void onPreExecute() {
            // The button and both fields stay disabled while the query runs, so it cannot be
            // started twice or have its input changed mid-flight.
            progressBar.setVisibility(View.VISIBLE);
            btnAvancar.setEnabled(false);
            txtPlaca.setEnabled(false);
            txtAit.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            RestService service = new RestService();
            Boolean sucesso = false;

            String placa = strings[0];
            String ait = strings[1];

            // Each search replaces the previous result object held by the fragment.
            mfLi11VO = new MFLI11VO(placa, ait);

            try {
                json = service.sendToMainframe(mfLi11VO.toCommand());
                if (json == null) {
                    msg = "Ocorreu um erro interno.";
                    sucesso = false;
                } else if (Integer.parseInt(json.getResponse().substring(0, 2)) > 0) {
                    // Retorno do mainframe com erro: mensagem exibida como aviso
                    mfLi11VO.setErrorCod(json.getResponse().substring(0, 2));
                    // The first two characters are a numeric return code, and any value above zero
                    // is an error. The error code sits at offsets 2–5 and the message at 6–78. A
                    // reply shorter than 79 characters throws and ends in the Throwable handler.
                    mfLi11VO.setErrorCode(json.getResponse().substring(2, 6));
                    mfLi11VO.setErrorMens(json.getResponse().substring(6, 79));
                    msg = MyStringUtil.acentuarPalavras(mfLi11VO.getErrorMens().trim());
                    msgTitle = "Aviso";
                } else {
                    // A code such as "00" parses to 0 and lands here. Fields are fixed-width: for
                    // example, the plate is at 36–45 (10 chars), the municipality at 58–87 (30)
                    // and the owner name at 104–143 (40). The reply therefore needs at least 144
                    // characters.
                    mfLi11VO.setResponseRet(json.getResponse().substring(0, 2));
                    mfLi11VO.setResponseCode(json.getResponse().substring(2, 6));
                    mfLi11VO.setResponseIp(json.getResponse().substring(6, 12));
                    mfLi11VO.setResponseUsuc(json.getResponse().substring(12, 22));
                    mfLi11VO.setResponseDataC(json.getResponse().substring(22, 30));
                    mfLi11VO.setResponseHoraC(json.getResponse().substring(30, 36));
                    mfLi11VO.setResponsePlaca(json.getResponse().substring(36, 46));
                    mfLi11VO.setResponseAiip(json.getResponse().substring(46, 56));
                    mfLi11VO.setResponseUf(json.getResponse().substring(56, 58));
                    mfLi11VO.setResponseMun(json.getResponse().substring(58, 88));
                    mfLi11VO.setResponseDtLim(json.getResponse().substring(88, 96));
                    mfLi11VO.setResponseDtPost(json.getResponse().substring(96, 104));
                    mfLi11VO.setResponseNomeProprietario(json.getResponse().substring(104, 144));
                    // Logs every parsed field concatenated back together, in reply order.
                    Log.i("LI11 - ", mfLi11VO.getResponseRet() + mfLi11VO.getResponseCode() + mfLi11VO.getResponseIp() + mfLi11VO.getResponseUsuc() + mfLi11VO.getResponseDataC() + mfLi11VO.getResponseHoraC() + mfLi11VO.getResponsePlaca() + mfLi11VO.getResponseAiip() + mfLi11VO.getResponseUf() + mfLi11VO.getResponseMun() + mfLi11VO.getResponseDtLim() + mfLi11VO.getResponseDtPost() + mfLi11VO.getResponseNomeProprietario());
                    sucesso = true;
                }

            } catch (ServiceException e) {
                // A failure reported by sendToMainframe gives a generic message under the default
                // "Erro" title.
                e.printStackTrace();
                msg = "Ocorreu um erro interno.";
                sucesso = false;
            } catch (Throwable t) {
                // Resposta malformada ou falha inesperada
                msg = "Ocorreu um erro interno.";
                // This catches, among others, a NumberFormatException when the first two
                // characters are not digits, and index errors from a reply that is too short. The
                // title stays "Erro".
                sucesso = false;
            }
            return sucesso;
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);
            // The views are restored before the activity check, so the form is unlocked even when
            // the result is discarded.
            progressBar.setVisibility(View.GONE);
            btnAvancar.setEnabled(true);
            txtPlaca.setEnabled(true);
            txtAit.setEnabled(true);

            // A screen left while the query ran has no activity any more: the result is dropped.
            if (getActivity() == null) {
                return;
            }

            final FragmentContainer container = (FragmentContainer) getActivity();

            if (sucesso) {
                Bundle args = new Bundle();
                // The next fragment receives the filled object under the key "mFLI11VO".
                // putSerializable requires MFLI11VO to be Serializable.
                args.putSerializable("mFLI11VO", mfLi11VO);
                CadIndCondPesquisaCondutorFragment fragment = new CadIndCondPesquisaCondutorFragment();
                fragment.setArguments(args);
                container.pushFragment(fragment);
            } else {
                // The title is "Aviso" for an error reported by the mainframe and "Erro" for local
                // or connection failures.
                alertMessage(getActivity(), msgTitle, msg);
            }

        }

    }
}
