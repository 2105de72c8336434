/*
 * Searches driver-nomination records for a renavam. The typed value is left-padded with zeros to
 * 11 characters and sent by BuscaMultasByRenavamWorker. While the request runs, the button and
 * field are disabled and the progress bar is shown. A non-null result opens
 * PesquisaIndicacaoCondutorResultadoFragment with the renavam, plate and records; anything else
 * shows a toast with the service message or a default text.
 */
package br.gov.sp.der.mobile.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.IndicacaoCondutor;
import br.gov.sp.der.mobile.model.IndicacaoCondutorDetalhe;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;

public class PesquisaIndicacaoCondutorFragment extends BaseFragment {

    View instance; //view principal

    Button btnPesquisar;
    EditText txtRenavam;

    BuscaMultasByRenavamWorker task;
    IndicacaoListAdapter adapter;

    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        instance = inflater.inflate(R.layout.fragment_pesquisa_indicacao_condutor, container, false);

        progressBar = instance.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        btnPesquisar = instance.findViewById(R.id.btnPesquisar);
        txtRenavam = instance.findViewById(R.id.txtRenavam);
        btnPesquisar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                actionRenavam();
            }
        });
        return instance;
    }

    /**
     * Inicia pesquisa no servidor
     */
    private void actionRenavam()
    {
        String renavam = txtRenavam.getText().toString();

        // Only an empty field is rejected here. Values longer than 11 characters pass unchanged.
        if (renavam != null && renavam.length() < 1)
            Toast.makeText(getActivity(), "Digite o Renavam.", Toast.LENGTH_SHORT).show();
        else
        {
            progressBar.setVisibility(View.VISIBLE);
            // Example: "12345" has 11 - 5 = 6 zeros prepended, giving "00000012345".
            renavam = prepadRenavam(renavam, 11);
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);
            task = new BuscaMultasByRenavamWorker();
            task.execute(renavam);
        }
    }

    /**
     * Padroniza o renavam para pesquisa no servidor
     * @return renavam com zeros esquerda
     */
    private String prepadRenavam(String text, int length)
    {
        // dif is zero or negative when the text already has the length or more, so the loop adds
        // nothing.
        int dif = length - text.length();
        for (int x = 0; x < dif; x++)
            text = "0" + text;
        return text;
    }

    class BuscaMultasByRenavamWorker extends AsyncTask<String, Void, Boolean> {

        private String renavam;
        private String placa;
        private boolean hasIndicacaoCondutor;
        private IndicacaoCondutor indicacaoCondutorList;
        private IndicacaoCondutorDetalhe indicacaoCondutorDetalhe;
        String msg = "";

        public BuscaMultasByRenavamWorker() {
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            btnPesquisar.setEnabled(false);
            txtRenavam.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Replaced below by the server's renavam when records are found, so the result screen
            // shows the server's form.
            renavam = strings[0];
            RestService service = new RestService();

            try {
                PesquisaMultaTO pesquisa = new PesquisaMultaTO();
                pesquisa.setRenavam(renavam);
                indicacaoCondutorList = service.getIndicacaoCondutorList(pesquisa);
                // The record is found only when the service returns a non-null object. Any
                // exception leaves this false.
                hasIndicacaoCondutor = (indicacaoCondutorList != null);
                if (hasIndicacaoCondutor) {
                    renavam = indicacaoCondutorList.getRenavam();
                    placa = indicacaoCondutorList.getPlaca();
                }
            }
            catch (ServiceException e) {
                e.printStackTrace();
                msg = e.getMessage();
            }
            catch (Throwable e) {
                msg = "Ocorreu um erro interno.";
            }

            // msg is also filled on success, but it is shown only when the result is false. A
            // service failure shows the service's message instead.
            if (msg.equals(""))
                msg = "Nenhum registro encontrado para o Renavam informado";

            return hasIndicacaoCondutor;
        }

        @Override
        protected void onPostExecute(Boolean found) {
            super.onPostExecute(found);

            // The controls are re-enabled before the activity check, so they are restored even
            // when the result is dropped.
            progressBar.setVisibility(View.GONE);
            btnPesquisar.setEnabled(true);
            txtRenavam.setEnabled(true);

            // A screen left while the search ran has no activity any more: the result is dropped.
            if (getActivity() == null)
                return;

            FragmentContainer ac = (FragmentContainer) getActivity();
            Context ctx = (Context) ac;

            if (found) {

                Bundle b = new Bundle();
                b.putString("renavam", renavam);
                b.putString("placa", placa);
                // Keys read by PesquisaIndicacaoCondutorResultadoFragment from its arguments.
                b.putSerializable("indicacoesCondutor", indicacaoCondutorList);
                PesquisaIndicacaoCondutorResultadoFragment proximo = new PesquisaIndicacaoCondutorResultadoFragment();
                proximo.setArguments(b);
                ac.pushFragment(proximo);

            } else {//se houve algum erro
                Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
                toast.show();
            }

        }

    }
}
