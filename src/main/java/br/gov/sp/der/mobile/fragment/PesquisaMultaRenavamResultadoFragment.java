/*
 * Shows the result of a search by renavam: the renavam and plate taken from the fragment
 * arguments, plus one button for CTB fines and one for embarcador fines, each hidden when its
 * argument flag is false. A click starts a background worker that queries RestService with the
 * renavam. While it runs, a progress bar in the header is visible and both buttons are disabled. A
 * non-null result is handed, with the renavam, to a list fragment pushed through the hosting
 * activity's FragmentContainer; otherwise a toast shows an error message. The worker field holds
 * the most recently started worker, which onDestroyView cancels.
 */
package br.gov.sp.der.mobile.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.MultasEmbarcadorRenavamList;
import br.gov.sp.der.mobile.model.MultasList;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorRenavamTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;

public class PesquisaMultaRenavamResultadoFragment extends BaseFragment {

	/**
	 * Read once from the arguments in onCreateView; a missing key reads as false, which hides the
	 * matching button.
	 */
	private boolean hasMultasCTB;
	private boolean hasMultasEmbarcador;
	View rootView;
	private String renavam;
	private String placa;
	private Button buttonCTB;
	private Button buttonEmbarcador;
	private TextView renavamTxt;
	private TextView placaTxt;
	private RelativeLayout layoutTop;
	ProgressBar progressBar;
	// The search now running, kept so onDestroyView can cancel it.
	AsyncTask<String, Void, Boolean> worker;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_pesquisa_multa_renavam_resultado, container, false);
		
		// Expected keys are "hasMultaCTB", "hasMultaEmbarcador", "renavam" and "placa"; note the
		// argument keys are singular while the fields are plural.
		Bundle args = getArguments();
		hasMultasCTB = args.getBoolean("hasMultaCTB");
		hasMultasEmbarcador = args.getBoolean("hasMultaEmbarcador");
		renavam = args.getString("renavam");
		placa = args.getString("placa");
		
		/* Button ctb */
		buttonCTB = rootView.findViewById(R.id.button_ctb);
		buttonCTB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A fresh task is built per click because an AsyncTask instance can be executed
				// only once.
				worker = new BuscaMultasCTBByRenavamWorker();
				worker.execute(renavam);
			}
		}); 
		if(!hasMultasCTB) {
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the other
			// views keep their positions.
			buttonCTB.setVisibility(RelativeLayout.INVISIBLE);
		}
		

		/* Button Embarcador */
		buttonEmbarcador = rootView.findViewById(R.id.button_embarcador);
		buttonEmbarcador.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				worker = new BuscaMultasEmbarcadorByRenavamWorker();
				worker.execute(renavam);
			}
		});
		if(!hasMultasEmbarcador) {
			buttonEmbarcador.setVisibility(RelativeLayout.INVISIBLE);
		}
		
		/* Renavam */
		renavamTxt = rootView.findViewById(R.id.txtRenavam);
		renavamTxt.setText(renavam);
		
		/* Placa */
		placaTxt = rootView.findViewById(R.id.txtPlaca);
		placaTxt.setText(placa);
		
		
		layoutTop = rootView.findViewById(R.id.relativeLayout);
		// Shown at the right of the header while a search runs.
		progressBar = new ProgressBar(getActivity());
		progressBar.setIndeterminate(true);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pb));
		// Starts hidden; only a worker's onPreExecute makes it visible, and onPostExecute hides it
		// again.
		progressBar.setVisibility(RelativeLayout.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placed at the right edge of the header layout, wrapped to its own size.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutTop.addView(progressBar, params);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A search still running when the screen goes would open its list over the screen the
		// user went to.
		if (worker != null) {
			// With true the background thread is interrupted, and a cancelled AsyncTask runs
			// onCancelled instead of onPostExecute, so no list is pushed and no toast appears.
			worker.cancel(true);
		}
	}
	

	
	/**
	 * Fetches CTB fines for one renavam and opens ListMultaRenavamFragment with them.
	 */
	class BuscaMultasCTBByRenavamWorker extends AsyncTask<String, Void, Boolean> {

		private MultasList multasList;
		/**
		 * Shadows the fragment's renavam; it is set from the execute argument so onPostExecute
		 * passes on exactly the value that was searched.
		 */
		private String renavam;
		String msg;

		public BuscaMultasCTBByRenavamWorker() {}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(RelativeLayout.VISIBLE);
			buttonCTB.setEnabled(false);
			buttonEmbarcador.setEnabled(false);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {

			this.renavam = params[0];

			try {
				RestService service = new RestService();
				
				PesquisaMultaTO pesquisa = new PesquisaMultaTO();
				pesquisa.setRenavam(renavam);
				
				multasList = service.getMultasList(pesquisa);
				
				// A null list is treated as failure and falls through to return false.
				if (multasList != null) {
					return true;
				}
			} catch (ServiceException e) {
				// A ServiceException's own message reaches the user; any other Throwable,
				// including runtime errors, gets a fixed generic message.
				this.msg = e.getMessage();
			} catch (Throwable e) {
				this.msg = "Ocorreu um erro desconhecido.";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			super.onPostExecute(success);
			progressBar.setVisibility(RelativeLayout.GONE);
			buttonCTB.setEnabled(true);
			buttonEmbarcador.setEnabled(true);

			// The hosting activity must implement FragmentContainer and be a Context; the casts
			// fail otherwise.
			FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
			Context context = (Context) fragmentContainer;
			if (success) {
				Bundle args = new Bundle();
				args.putString("renavam", renavam);
				// The list travels as a Serializable under "multasList".
				args.putSerializable("multasList", multasList);
				ListMultaRenavamFragment proximo = new ListMultaRenavamFragment();
				proximo.setArguments(args);
				fragmentContainer.pushFragment(proximo);

			} else {
				Toast toast = Toast.makeText(context, this.msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
	
	/**
	 * Same flow as the CTB worker, but with the embarcador request type and service call, and it
	 * opens ListMultaEmbarcadorRenavamFragment.
	 */
	class BuscaMultasEmbarcadorByRenavamWorker extends AsyncTask<String, Void, Boolean> {

		private MultasEmbarcadorRenavamList multasEmbarcadorRenavamList;
		private String renavam;
		String msg;

		public BuscaMultasEmbarcadorByRenavamWorker() {}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(RelativeLayout.VISIBLE);
			buttonCTB.setEnabled(false);
			buttonEmbarcador.setEnabled(false);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {

			this.renavam = params[0];

			try {
				RestService service = new RestService();
				
				PesquisaMultaEmbarcadorRenavamTO pesquisa = new PesquisaMultaEmbarcadorRenavamTO();
				pesquisa.setRenavam(renavam);
				
				multasEmbarcadorRenavamList = service.getMultasEmbarcadorPorRenavamList(pesquisa);
				
				if (multasEmbarcadorRenavamList != null) {
					return true;
				}
			} catch (ServiceException e) {
				this.msg = e.getMessage();
			} catch (Throwable e) {
				this.msg = "Ocorreu um erro desconhecido.";
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			super.onPostExecute(success);
			// Both buttons are re-enabled whatever the outcome, since onPreExecute disabled both.
			progressBar.setVisibility(RelativeLayout.GONE);
			buttonCTB.setEnabled(true);
			buttonEmbarcador.setEnabled(true);

			FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
			Context context = (Context) fragmentContainer;
			if (success) {
				Bundle args = new Bundle();
				args.putString("renavam", renavam);
				// Stored under "multasEmbarcadorList", unlike the CTB worker's "multasList".
				args.putSerializable("multasEmbarcadorList", multasEmbarcadorRenavamList);
				ListMultaEmbarcadorRenavamFragment proximo = new ListMultaEmbarcadorRenavamFragment();
				proximo.setArguments(args);
				fragmentContainer.pushFragment(proximo);

			} else {
				Toast toast = Toast.makeText(context, this.msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

}
