/*
 * Search screen that takes a RENAVAM, left-pads it with zeros to 11 characters and queries
 * RestService for its recursos on a background AsyncTask. While the task runs the button and the
 * field are disabled. A non-null result is handed to PesquisaRecursoResultadoFragment through a
 * Bundle and pushed onto the hosting FragmentContainer, and any failure shows an alert with the
 * task's message. Leaving the screen cancels the task, and returning to it clears the field.
 */
package br.gov.sp.der.mobile.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.PesquisaRecursoTO;
import br.gov.sp.der.mobile.model.RecursosList;
import br.gov.sp.der.mobile.util.AlertUtil;

public class PesquisaRecursoFragment extends BaseFragment {

    Button btnPesquisar;

    EditText txtRenavam;
    TextInputLayout inputRenavam;
    ProgressBar progressBar;
    BuscaRecursosByRenavamWorker task;

    View instance;
    /**
     * Bundle key under which the found RecursosList is passed; PesquisaRecursoResultadoFragment
     * reads it back with the same constant.
     */
    public static final String RECURSO_ARGUMENTO = "recursosList";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        instance = inflater.inflate(R.layout.fragment_pesquisa_recurso, container, false);
        btnPesquisar = instance.findViewById(R.id.btnPesquisar);
        txtRenavam = instance.findViewById(R.id.txtRenavam);
        inputRenavam = instance.findViewById(R.id.inputRenavam);
        progressBar = instance.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                String renavam = txtRenavam.getText().toString();

                // Only empty text is rejected; text of any other length, including more than 11
                // characters, goes on to padding.
                if (renavam != null && renavam.length() < 1) {
                    AlertUtil.showAlert(getActivity(), "Alerta", "Digite o Renavam.");
                    return;
                }

                // For example, '12345' becomes '00000012345'.
                String renavamComplementado = prepadRenavam(renavam, 11);

                imm.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);
                // A new task is made for each click, since an AsyncTask instance runs once; the
                // field keeps the latest task so onPause can cancel it.
                task = new BuscaRecursosByRenavamWorker();
                task.execute(renavamComplementado);
            }
        });

        return instance;
    }


    /**
     * Método complementar zero na frente do renavam até completar o tamanho
     * deseado
     */
    private String prepadRenavam(String renavam, int tamanho) {
        // A zero or negative difference skips the loop, so longer input comes back unchanged. For
        // '123456789' and 11 the difference is 2 and the result is '00123456789'. The int 0 is
        // concatenated as the character '0'.
        int diferenca = (tamanho - renavam.length());
        for (int i = 0; i < diferenca; i++) {
            renavam = 0 + renavam;
        }
        return renavam;
    }

    class BuscaRecursosByRenavamWorker extends AsyncTask<String, Void, Boolean> {

        private String renavam;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        RecursosList result;


        public BuscaRecursosByRenavamWorker() {

        }

        @Override
        protected void onPreExecute() {
            // Input stays disabled while the request runs so a second search cannot start.
            // onPostExecute, or onCancelled, re-enables it.
            progressBar.setVisibility(View.VISIBLE);
            btnPesquisar.setEnabled(false);
            txtRenavam.setEnabled(false);
        }

        /**
         * Filled only by the catch branches; when the service returns null without throwing, it
         * stays null.
         */
        String msg;

        @Override
        protected Boolean doInBackground(String... params) {

            renavam = params[0];
            try {
                RestService service = new RestService();
                PesquisaRecursoTO pesquisaTO = new PesquisaRecursoTO();
                pesquisaTO.setRenavam(renavam);

                result = service.getRecursosList(pesquisaTO);

                // True only for a non-null RecursosList, which onPostExecute then shows.
                return result != null;

            } catch (ServiceException e) {
                msg = e.getMessage();

            } catch (Throwable th) {
                // Any other error, including runtime exceptions, is reported with a generic
                // message instead of escaping the worker thread.
                msg = "Ocorreu um erro desconhecido.";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            btnPesquisar.setEnabled(true);
            txtRenavam.setEnabled(true);
            // The hosting activity must implement FragmentContainer, otherwise this cast throws
            // ClassCastException.
            FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
            
            if (aBoolean) {

                Bundle bundle = new Bundle();
                bundle.putSerializable(RECURSO_ARGUMENTO, result);
                PesquisaRecursoResultadoFragment fragment = new PesquisaRecursoResultadoFragment();
                fragment.setArguments(bundle);
                fragmentContainer.pushFragment(fragment);

            } else {
                AlertUtil.showAlert(getActivity(), "Aviso", msg);
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelled in onPause: the form is given back, so a new search can start on return.
            progressBar.setVisibility(View.GONE);
            btnPesquisar.setEnabled(true);
            txtRenavam.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no result screen is
        // pushed after leaving.
        if (task != null)
            task.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from the result screen, so the
        // form starts empty.
        txtRenavam.setText("");
    }
}
