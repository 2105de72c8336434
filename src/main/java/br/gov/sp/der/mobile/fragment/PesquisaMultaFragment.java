/*
 * Search screen for fines by renavam, CPF or CNPJ. The radio buttons pick the key through
 * actionRadio, which shows only the matching input. The search button dispatches to actionRenavam
 * or actionCpfCnpj, which reject empty input, hide the keyboard and start a worker. Each worker
 * locks the inputs and shows progressBar in onPreExecute, then calls RestService in the
 * background. In onPostExecute it unlocks the inputs and either pushes a result fragment, with its
 * data in a Bundle, onto the host FragmentContainer, or shows msg in a Toast. The renavam worker
 * queries two services and succeeds if either returns a list.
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
import android.widget.RadioButton;
import android.widget.Toast;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.MultasEmbarcadorCpfList;
import br.gov.sp.der.mobile.model.MultasEmbarcadorRenavamList;
import br.gov.sp.der.mobile.model.MultasList;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorCpfTO;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorRenavamTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.util.Mask;

public class PesquisaMultaFragment extends BaseFragment {

    Button btnPesquisar;
    EditText txtRenavam;
    ProgressBar progressBar;

    /**
     * Last renavam worker started; onPause cancels it.
     */
    BuscaMultasByRenavamWorker task;
    /**
     * Last CPF/CNPJ worker started; onDestroyView cancels it.
     */
    BuscaMultasByCpfCnpjWorker task2;

    private RadioButton radioRenavam;
    private RadioButton radioCpf;
    private RadioButton radioCnpj;

    private EditText txtCpf;
    private EditText txtCnpj;

    View instance;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_pesquisa_multa, container, false);

        // Resgatar os componentes de interface
        btnPesquisar = instance.findViewById(R.id.btnPesquisar);
        txtRenavam = instance.findViewById(R.id.txtRenavam);
        progressBar = instance.findViewById(R.id.progressBar);
        radioRenavam = instance.findViewById(R.id.radioRenavam);
        radioCpf = instance.findViewById(R.id.radioCpf);
        radioCnpj = instance.findViewById(R.id.radioCnpj);
        txtCpf = instance.findViewById(R.id.txtCpf);
        // The worker later receives the field text as displayed, with whatever the mask has left
        // in it.
        txtCpf.addTextChangedListener(Mask.insert("###.###.###-##", txtCpf));
        txtCnpj = instance.findViewById(R.id.txtCnpj);
        txtCnpj.addTextChangedListener(Mask.insert("##.###.###/####-##", txtCnpj));

        // All three radio buttons route their own view id to actionRadio.
        radioRenavam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRadio(v.getId());
            }
        });
        radioCpf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRadio(v.getId());
            }
        });
        radioCnpj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRadio(v.getId());
            }
        });
        // Ocultar o progressBar
        progressBar.setVisibility(View.INVISIBLE);

        // Acao dos botoes da aplicacao
        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Renavam is checked first. If no radio button is checked, the click does nothing.
                if ( radioRenavam.isChecked() ){
                    actionRenavam();
                }else if ( radioCpf.isChecked() || radioCnpj.isChecked() ){
                    actionCpfCnpj();
                }
            }
        });

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All fields are cleared on every resume, including when returning from a result screen.
        txtRenavam.setText("");
        txtCnpj.setText("");
        txtCpf.setText("");
    }

    private void actionRenavam(){
        String renavam = txtRenavam.getText().toString();

        // Only empty input is rejected. Any other length is accepted and padded to 11 digits
        // before the search.
        if ( renavam != null && renavam.length() < 1 ) {
            Toast.makeText(getActivity(), "Digite o Renavam.", Toast.LENGTH_SHORT).show();
        }else {

            // Preparar o campo renavam para consulta
            renavam = prepadRenavam(renavam, 11);

            // Ocultar o teclado
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view of this window gives the token needed to close the keyboard.
            imm.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);

            task = new BuscaMultasByRenavamWorker();
            task.execute(renavam);
        }
    }

    private void actionCpfCnpj(){
        String cpfCnpj;

        // Only the field for the checked type is read; the other fields keep their text but are
        // hidden.
        if ( radioCpf.isChecked() ){
            cpfCnpj = txtCpf.getText().toString();
        }else{
            cpfCnpj = txtCnpj.getText().toString();
        }

        // Only empty input is rejected. A partly typed CPF or CNPJ is sent as is and, unlike the
        // renavam, is not padded.
        if ( cpfCnpj != null && cpfCnpj.length() < 1 ) {
            Toast.makeText(getActivity(), "Preencha corretamente o campo.", Toast.LENGTH_SHORT).show();
        }else {
            // Ocultar o teclado
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // txtRenavam shares the window of the visible field, so its token works here too.
            imm.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);

            task2 = new BuscaMultasByCpfCnpjWorker();
            task2.execute(cpfCnpj);
        }
    }

    /**
     * Hides all three inputs first, then shows the one for id. An id outside the switch leaves all
     * of them hidden.
     */
    private void actionRadio(int id){
        txtRenavam.setVisibility(View.GONE);
        txtCpf.setVisibility(View.GONE);
        txtCnpj.setVisibility(View.GONE);
        switch (id) {
            case R.id.radioRenavam:
                txtRenavam.setVisibility(View.VISIBLE);
                break;
            case R.id.radioCpf:
                txtCpf.setVisibility(View.VISIBLE);
                break;
            case R.id.radioCnpj:
                txtCnpj.setVisibility(View.VISIBLE);
                break;
        }
    }

    //Completa o renavam com zeros a esquerda ate o tamanho informado
    private String prepadRenavam(String text, int length) {
        // Example: "12345" with length 11 gives dif 6 and returns "00000012345". Text already at
        // or above the length gets a dif of 0 or less and is returned unchanged.
        int dif = length - text.length();
        for (int x = 0; x < dif; x++) {
            text = "0" + text;
        }
        return text;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the renavam search is cancelled here; a running CPF/CNPJ search is cancelled
        // when the view goes.
        if ( task != null ){
            task.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ( task2 != null ){
            task2.cancel(true);
        }
    }

    /**
     * Returns true on success, the opposite of the load-more task in the indication list.
     */
    class BuscaMultasByCpfCnpjWorker extends AsyncTask<String, Void, Boolean> {

        private MultasEmbarcadorCpfList multasEmbarcadorList;
        private String cpfCnpj;

        /**
         * Starts empty and is set only when the service call throws.
         */
        String msg = "";

        //Construtor padrao
        public BuscaMultasByCpfCnpjWorker() {
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            btnPesquisar.setEnabled(false);
            txtRenavam.setEnabled(false);
            txtCpf.setEnabled(false);
            txtCnpj.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            cpfCnpj = params[0];
            try {
                // Pesquisar por CPF/CNPJ na API
                RestService service = new RestService();

                PesquisaMultaEmbarcadorCpfTO pesquisa = new PesquisaMultaEmbarcadorCpfTO();
                pesquisa.setCpfCnpj(cpfCnpj);

                // Any call that returns without throwing counts as success, and its result is
                // passed on unchecked.
                multasEmbarcadorList = service.getMultasEmbarcadorPorCpfList(pesquisa);
                return true;
            } catch (ServiceException e) {
                msg = e.getMessage();
            } catch (Throwable e) {
                msg = "Ocorreu um erro desconhecido.";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            progressBar.setVisibility(View.GONE);
            btnPesquisar.setEnabled(true);
            txtRenavam.setEnabled(true);
            txtCpf.setEnabled(true);
            txtCnpj.setEnabled(true);

            // Converter a atividade para um FragmentContainer e outro para um contexto
            FragmentContainer container = (FragmentContainer) getActivity();
            Context ctx = (Context) container;

            // Proxima pagina
            if (success) {
                final Bundle bundle = new Bundle();
                // putSerializable requires the list type to be Serializable.
                bundle.putSerializable("multasEmbarcador", multasEmbarcadorList);
                ListMultaEmbarcadorCpfFragment proximo = new ListMultaEmbarcadorCpfFragment();
                proximo.setArguments(bundle);

                container.pushFragment(proximo);
            } else {
                Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Runs two lookups in separate try blocks, so a failure in the first does not skip the second.
     */
    class BuscaMultasByRenavamWorker extends AsyncTask<String, Void, Boolean> {
        private boolean hasMultaCTB;
        private boolean hasMultaEmbarcador;
        private String renavam;
        private String placa;
        String msg = "";

        //Construtor padrao
        public BuscaMultasByRenavamWorker() {
        }

        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            btnPesquisar.setEnabled(false);
            txtRenavam.setEnabled(false);
            txtCpf.setEnabled(false);
            txtCnpj.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            renavam = params[0];

            // One RestService instance serves both lookups.
            RestService service = new RestService();
            try {
                // Pesquisar por Renavam na API
                PesquisaMultaTO pesquisa = new PesquisaMultaTO();
                pesquisa.setRenavam(renavam);

                MultasList multasCTBList = service.getMultasList(pesquisa);
                // A non-null result is what marks fines as found; its plate is kept for the next
                // screen.
                hasMultaCTB = multasCTBList != null;

                if ( hasMultaCTB ){
                    placa = multasCTBList.getPlaca();
                }

            } catch (ServiceException e) {
            } catch (Throwable e) {
                // A ServiceException is ignored and leaves hasMultaCTB false. Any other error
                // stores a generic message, which is shown only if both lookups find nothing.
                msg = "Ocorreu um erro desconhecido.";
            }

            // Verificacao de multas de embarcador
            hasMultaEmbarcador = false;

            // The embarcador lookup runs whatever happened in the CTB lookup.
            try {
                // Pesquisar por Renavam na API
                PesquisaMultaEmbarcadorRenavamTO pesquisa = new PesquisaMultaEmbarcadorRenavamTO();
                pesquisa.setRenavam(renavam);

                MultasEmbarcadorRenavamList multasEmbarcadorRenavamList = service.getMultasEmbarcadorPorRenavamList(pesquisa);
                hasMultaEmbarcador = multasEmbarcadorRenavamList != null;

                if ( hasMultaEmbarcador ){
                    // When both lookups return a list, this plate replaces the one from the CTB
                    // result.
                    placa = multasEmbarcadorRenavamList.getPlaca();
                }
            } catch (ServiceException e) {
            } catch (Throwable e) {
                msg = "Ocorreu um erro desconhecido.";
            }

            // Fails only when neither lookup found a list. Example: the CTB call throws
            // ServiceException and the embarcador call returns null. msg is still empty, so the
            // "no record" text is used.
            if ( !hasMultaCTB && !hasMultaEmbarcador ){
                if ( msg.equals("") ){
                    msg = "Nenhum registro encontrado para o Renavam informado";
                }

                return false;
            }

            // Succeeds if one lookup found a list even when the other failed; any stored message
            // is then not shown.
            return true;

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            progressBar.setVisibility(View.GONE);
            btnPesquisar.setEnabled(true);
            txtRenavam.setEnabled(true);
            txtCpf.setEnabled(true);
            txtCnpj.setEnabled(true);

            // Converter a atividade para um FragmentContainer e outro para um contexto
            FragmentContainer container = (FragmentContainer) getActivity();
            Context ctx = (Context) container;

            // Proxima pagina
            if (success) {
                final Bundle bundle = new Bundle();
                // The next screen gets both flags, so it can tell which kinds of fines exist. It
                // also gets the padded renavam and the plate from the lookup that set it last.
                bundle.putBoolean("hasMultaCTB", hasMultaCTB);
                bundle.putBoolean("hasMultaEmbarcador", hasMultaEmbarcador);
                bundle.putString("renavam", renavam);
                bundle.putString("placa", placa);
                PesquisaMultaRenavamResultadoFragment proximo = new PesquisaMultaRenavamResultadoFragment();
                proximo.setArguments(bundle);
                container.pushFragment(proximo);
            } else {
                Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
