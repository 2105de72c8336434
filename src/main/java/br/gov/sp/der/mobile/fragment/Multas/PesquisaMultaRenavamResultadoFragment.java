/*
 * Shows the Renavam and plate found by the previous search, with one button per kind of fine list,
 * CTB and embarcador. It takes its state from the arguments written by PesquisaMultaFragment's
 * Renavam worker and hides each button whose list that search did not find. A click starts a
 * worker that fetches the full list through RestService, showing a progress bar added to the
 * header in code. The worker then pushes the matching list fragment onto the FragmentContainer
 * activity, or alerts on failure. The most recently started worker is held in task and cancelled
 * when the view is destroyed.
 */
package br.gov.sp.der.mobile.fragment.Multas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MultasEmbarcadorRenavamList;
import br.gov.sp.der.mobile.model.MultasList;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorRenavamTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.util.AlertUtil;

public class PesquisaMultaRenavamResultadoFragment extends BaseFragment {

    /**
     * Copied from the arguments; a false flag hides the matching button.
     */
    private boolean hasMultasCTB;
    private boolean hasMultasEmbarcador;

    private String renavam;

    private String placa;

    private TextView renavamTxt;
    private TextView placaTxt;

    View instance;

    private RelativeLayout layoutTop;

    ProgressBar progressBar;

    private Button buttonCTB;
    private Button buttonEmbarcador;

    // The lookup now running, kept so onDestroyView can cancel it.
    AsyncTask<String, Void, Boolean> task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        instance = inflater.inflate(R.layout.fragment_pesquisa_multa_renavam_resultado, container, false);

        // Arguments are required: if getArguments returns null, the reads below throw.
        Bundle bundle = this.getArguments();

        // Keys must match those written by PesquisaMultaFragment; a missing boolean key reads as
        // false and hides the button.
        hasMultasCTB        = bundle.getBoolean("hasMultaCTB");
        hasMultasEmbarcador = bundle.getBoolean("hasMultaEmbarcador");
        renavam = bundle.getString("renavam");
        placa   = bundle.getString("placa");

        buttonCTB = instance.findViewById(R.id.button_ctb);

        // Each click builds a fresh worker and stores it in task, replacing any earlier reference,
        // so only the latest one is cancelled in onDestroyView.
        buttonCTB.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                task = new BuscaMultasCTBByRenavamWorker();
                task.execute( new String[]{ renavam } );

            }
        } );

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if ( !hasMultasCTB ) buttonCTB.setVisibility( View.INVISIBLE );

        buttonEmbarcador = instance.findViewById(R.id.button_embarcador);

        buttonEmbarcador.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                task = new BuscaMultasEmbarcadorByRenavamWorker();
                task.execute( new String[]{ renavam } );

            }
        } );

        if ( !hasMultasEmbarcador ) buttonEmbarcador.setVisibility( View.INVISIBLE );

        renavamTxt = instance.findViewById(R.id.txtRenavam);
        renavamTxt.setText( renavam );

        placaTxt = instance.findViewById(R.id.txtPlaca);
        placaTxt.setText( placa );

        // The progress bar is attached to this header, which must be a RelativeLayout for the
        // alignment rule below to apply.
        layoutTop = instance.findViewById(R.id.relativeLayout);

        // This indeterminate bar uses the pb drawable and sits at the right of the header. The
        // workers toggle its visibility.
        progressBar = new ProgressBar( getActivity() );
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable( getResources().getDrawable( R.drawable.pb ) );
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        // Added after inflation, so the bar is rebuilt each time onCreateView runs and belongs
        // only to this view.
        layoutTop.addView( progressBar, params );

        return instance;

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // A lookup still running when the screen goes would open its list over the screen the
        // user went to.
        if ( task != null ) task.cancel(true);

    }

    /**
     * *****************************************************************************************************************
     * TAREFA ASSINCRONA (BUSCA EMBARCADOR POR RENAVAM)
     * *****************************************************************************************************************
     */
    class BuscaMultasEmbarcadorByRenavamWorker extends AsyncTask<String, Void, Boolean> {

        /**
         * Kept between doInBackground and onPostExecute and passed to the list screen under
         * "multasEmbarcadorList".
         */
        private MultasEmbarcadorRenavamList multasEmbarcadorRenavamList;
        String msg;

        private String renavam;

        public BuscaMultasEmbarcadorByRenavamWorker() {}

        @Override
        protected void onPreExecute() {

            // Disables both buttons so a second lookup cannot start while this one runs;
            // onPostExecute enables them again whatever the result.
            progressBar.setVisibility(View.VISIBLE);

            buttonCTB.setEnabled(false);
            buttonEmbarcador.setEnabled(false);

        }

        @Override
        protected Boolean doInBackground( String...params ) {

            // This field shadows the fragment's renavam; it holds the value passed to execute and
            // is what goes into the result bundle.
            renavam = params[0];

            try {

                RestService client = new RestService();

                PesquisaMultaEmbarcadorRenavamTO to = new PesquisaMultaEmbarcadorRenavamTO();
                to.setRenavam( renavam );

                multasEmbarcadorRenavamList = client.getMultasEmbarcadorPorRenavamList(to);

                // Only a non-null list counts as success; a null return or an exception falls
                // through to false.
                if (multasEmbarcadorRenavamList != null) return true;

            } catch (ServiceException ex) {

                // The service message becomes the alert text.
                msg = ex.getMessage();

            } catch (Throwable e) {

                msg = "Ocorreu um erro desconhecido.";

            }

            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            buttonCTB.setEnabled(true);
            buttonEmbarcador.setEnabled(true);

            // Requires the hosting activity to implement FragmentContainer.
            FragmentContainer fc = (FragmentContainer) getActivity();

            if (result) {

                Bundle bundle = new Bundle();
                bundle.putString("renavam", renavam);
                bundle.putSerializable("multasEmbarcadorList", multasEmbarcadorRenavamList);

                ListMultaEmbarcadorRenavamFragment listMultaByRenavamFragment = new ListMultaEmbarcadorRenavamFragment();
                listMultaByRenavamFragment.setArguments(bundle);
                fc.pushFragment(listMultaByRenavamFragment);

            } else {

                AlertUtil.showAlert(getActivity(),"Aviso",msg);

            }

        }

    }

    /**
     * *****************************************************************************************************************
     * TAREFA ASSINCRONA (BUSCA CTB POR RENAVAM)
     * *****************************************************************************************************************
     */
    class BuscaMultasCTBByRenavamWorker extends AsyncTask<String, Void, Boolean> {

        /**
         * Filled by doInBackground and passed to ListMultaRenavamFragment under "multasList".
         */
        private MultasList multasList;
        String msg;

        private String renavam;

        public BuscaMultasCTBByRenavamWorker() {}

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

            buttonCTB.setEnabled(false);
            buttonEmbarcador.setEnabled(false);

        }

        @Override
        protected Boolean doInBackground( String...params ) {

            renavam = params[0];

            try {

                RestService client = new RestService();

                PesquisaMultaTO to = new PesquisaMultaTO();
                to.setRenavam( renavam );

                multasList = client.getMultasList( to );

                // Same rule as the embarcador worker: success only with a non-null list.
                if ( multasList != null ) return true;

            } catch ( ServiceException ex ) {

                // The service message becomes the alert text shown in onPostExecute.
                msg = ex.getMessage();

            } catch ( Throwable e ) {

                msg = "Ocorreu um erro desconhecido.";

            }

            return false;

        }

        @Override
        protected void onPostExecute( Boolean result ) {

            super.onPostExecute( result );

            progressBar.setVisibility( View.GONE );
            buttonCTB.setEnabled( true );
            buttonEmbarcador.setEnabled( true );

            FragmentContainer fc = (FragmentContainer) getActivity();

            if ( result ) {

                Bundle bundle = new Bundle();
                bundle.putString( "renavam", renavam );
                bundle.putSerializable( "multasList", multasList );

                ListMultaRenavamFragment listMultaByRenavamFragment = new ListMultaRenavamFragment();
                listMultaByRenavamFragment.setArguments(bundle);
                fc.pushFragment(listMultaByRenavamFragment);

            } else {

                AlertUtil.showAlert(getActivity(),"Aviso",msg);

            }

        }

    }

}
