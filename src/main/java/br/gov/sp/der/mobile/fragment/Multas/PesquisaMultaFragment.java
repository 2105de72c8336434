/*
 * Lets the user search traffic fines by Renavam, CPF or CNPJ, picked with three radio buttons that
 * each reveal only their own input field. The search button routes to actionRenavam or
 * actionCpfCnpj, which check the input, close the keyboard and start one of two AsyncTask workers
 * held in task and task2. Each worker locks the inputs and shows the progress bar in onPreExecute,
 * and calls RestService off the main thread. In onPostExecute it unlocks the inputs and either
 * pushes a result fragment onto the hosting FragmentContainer activity or shows an alert. The
 * Renavam search hands its flags, renavam and plate to PesquisaMultaRenavamResultadoFragment under
 * argument keys that screen reads back.
 */
package br.gov.sp.der.mobile.fragment.Multas;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MultasEmbarcadorCpfList;
import br.gov.sp.der.mobile.model.MultasEmbarcadorRenavamList;
import br.gov.sp.der.mobile.model.MultasList;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorCpfTO;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorRenavamTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

public class PesquisaMultaFragment extends BaseFragment {

	Button              btnPesquisar;
	/**
	 * Held so onPause can cancel a Renavam search in progress; task2 is the CPF/CNPJ search,
	 * cancelled in onDestroyView instead.
	 */
	BuscaMultasByRenavamWorker task;
	BuscaMultasByCpfCnpjWorker task2;

	EditText            txtRenavam;
	ProgressBar         progressBar;

	private EditText    txtCpf;
	private EditText    txtCnpj;

	private RadioButton radioRenavam;
	private RadioButton radioCpf;
	private RadioButton radioCnpj;

	TextInputLayout 	inputRenavam;
	TextInputLayout 	inputCpf;
	TextInputLayout 	inputCnpj;

	/**
	 * Root view inflated in onCreateView; onResume looks the radio buttons up again through it, so
	 * onCreateView must have run first.
	 */
	View instance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		instance = inflater.inflate(R.layout.fragment_pesquisa_multa, container, false);

		btnPesquisar 	= instance.findViewById(R.id.btnPesquisar);
		txtRenavam   	= instance.findViewById(R.id.txtRenavam);
		progressBar  	= instance.findViewById(R.id.progressBar);
		radioRenavam 	= instance.findViewById(R.id.radioRenavam);
		radioCpf     	= instance.findViewById(R.id.radioCpf);
		radioCnpj    	= instance.findViewById(R.id.radioCnpj);
		inputRenavam 	= instance.findViewById(R.id.inputRenavam);
		inputCpf     	= instance.findViewById(R.id.inputCpf);
		inputCnpj    	= instance.findViewById(R.id.inputCnpj);

		txtCpf = instance.findViewById(R.id.txtCpf);
		// Attaches the watcher built by Mask.insertGeneric from this pattern; actionCpfCnpj strips
		// the mask again with Mask.unmask before validating.
		txtCpf.addTextChangedListener( Mask.insertGeneric("###.###.###-##", txtCpf) );

		txtCnpj = instance.findViewById(R.id.txtCnpj);
		txtCnpj.addTextChangedListener( Mask.insertGeneric("##.###.###/####-##", txtCnpj) );

		// Renavam is the starting mode, the same one onResume restores.
		radioRenavam.setChecked(true);
		radioCpf.setChecked(false);
		radioCnpj.setChecked(false);

		// All three radio buttons share actionRadio, which picks the field to show from the
		// clicked view's id.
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

		// The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
		// single-argument form; both render the same labels with a smaller grey hint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			radioRenavam.setText( Html.fromHtml( "Renavam <small><font color=#666666>(CTB e Embarcador)</font></small>" , Html.FROM_HTML_MODE_LEGACY) );
			radioCpf.setText( Html.fromHtml( "CPF <small><font color=#666666>(Apenas para embarcador)</font></small>" , Html.FROM_HTML_MODE_LEGACY) );
			radioCnpj.setText( Html.fromHtml( "CNPJ <small><font color=#666666>(Apenas para embarcador)</font></small>" , Html.FROM_HTML_MODE_LEGACY) );
		} else {
			radioRenavam.setText( Html.fromHtml( "Renavam <small><font color=#666666>(CTB e Embarcador)</font></small>" ) );
			radioCpf.setText( Html.fromHtml( "CPF <small><font color=#666666>(Apenas para embarcador)</font></small>" ) );
			radioCnpj.setText( Html.fromHtml( "CNPJ <small><font color=#666666>(Apenas para embarcador)</font></small>" ) );
		}

		// INVISIBLE keeps the bar's space in the layout until a worker shows it.
		progressBar.setVisibility(View.INVISIBLE);

		btnPesquisar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only the checked mode is searched; CPF and CNPJ share one path because both go
				// to the same embarcador lookup.
				if ( radioRenavam.isChecked() ) {

					actionRenavam();

				} else if(	radioCpf.isChecked() 	||
							radioCnpj.isChecked() ) {

					actionCpfCnpj();

				}

			}
		});

		return instance;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Each return to this screen clears all three fields and goes back to Renavam mode, so an
		// earlier query is not left in place.
		txtRenavam.setText("");
		txtCpf.setText("");
		txtCnpj.setText("");

		radioRenavam = instance.findViewById(R.id.radioRenavam);
		radioCpf     = instance.findViewById(R.id.radioCpf);
		radioCnpj    = instance.findViewById(R.id.radioCnpj);

		// Hides every text field first so that the branch below leaves only one visible.
		txtRenavam.setVisibility(View.GONE);
		txtCpf.setVisibility(View.GONE);
		txtCnpj.setVisibility(View.GONE);

		radioRenavam.setChecked(true);

		// radioRenavam was just checked, so this first branch is the one taken here.
		if ( radioRenavam.isChecked() ) {

			txtRenavam.setVisibility(View.VISIBLE);
			inputRenavam.setVisibility(View.VISIBLE);

		} else if (	radioCpf.isChecked() ) {

			txtCpf.setVisibility(View.VISIBLE);
			inputCpf.setVisibility(View.VISIBLE);

		} else if ( radioCnpj.isChecked() ) {

			txtCnpj.setVisibility(View.VISIBLE);
			inputCnpj.setVisibility(View.VISIBLE);

		}

	}

	private void actionRenavam() {

		String renavam = txtRenavam.getText().toString();

		// An empty field stops here with an alert and no request.
		if (renavam != null && renavam.length() < 1) {

			AlertUtil.showAlert(getActivity(),"Erro","Digite o Renavam.");
			return;

		}

		// Left-pads with zeros to 11 characters, e.g. "12345" becomes "00000012345"; longer input
		// is sent unchanged.
		renavam = prepadRenavam(renavam, 11);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);

		// A new worker is built per search, since an AsyncTask instance can be executed only once.
		task = new BuscaMultasByRenavamWorker();
		task.execute(new String[]{ renavam });
	}

	private void actionCpfCnpj() {

		String cpfCnpj;

		// The CNPJ field is read whenever CPF is not checked; the button handler reaches this
		// method only with CPF or CNPJ checked.
		if( radioCpf.isChecked() ) {

			cpfCnpj = txtCpf.getText().toString();

		} else {

			cpfCnpj = txtCnpj.getText().toString();

		}

		if( cpfCnpj != null && cpfCnpj.length() < 1 ) {

			AlertUtil.showAlert(getActivity(), "Aviso", "Preencha corretamente o campo.");
			return;

		}

		// Validation works on the unmasked digits, but the value passed to the worker is the field
		// text as typed, mask characters included.
		if( radioCpf.isChecked() && ! MyStringUtil.isCPF( Mask.unmask( cpfCnpj ) ) ) {

			AlertUtil.showAlert(getActivity(), "Aviso", "CPF inválido.");
			return;

		} else if( radioCnpj.isChecked() && ! MyStringUtil.isCNPJ( Mask.unmask( cpfCnpj ) ) ) {

			AlertUtil.showAlert(getActivity(), "Aviso", "CNPJ inválido.");
			return;

		}

		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);

		task2 = new BuscaMultasByCpfCnpjWorker();
		task2.execute(new String[]{ cpfCnpj });
	}

	private void actionRadio(int id) {

		// Hides every field and its input layout, then the switch reveals the pair for the clicked
		// id; an id outside the three cases leaves all hidden.
		txtRenavam.setVisibility(View.GONE);
		txtCpf.setVisibility(View.GONE);
		txtCnpj.setVisibility(View.GONE);

		inputRenavam.setVisibility(View.GONE);
		inputCpf.setVisibility(View.GONE);
		inputCnpj.setVisibility(View.GONE);

		switch (id) {

			case R.id.radioRenavam:

				txtRenavam.setVisibility(View.VISIBLE);
				inputRenavam.setVisibility(View.VISIBLE);

				break;

			case R.id.radioCpf:

				txtCpf.setVisibility(View.VISIBLE);
				inputCpf.setVisibility(View.VISIBLE);

				break;

			case R.id.radioCnpj:

				txtCnpj.setVisibility(View.VISIBLE);
				inputCnpj.setVisibility(View.VISIBLE);

				break;
		}

	}

	/**
	 * Prepends one zero per missing character: for value "987" and len 11, len - init is 8, giving
	 * "00000000987". When value is already len long or longer the loop runs zero times.
	 */
	private String prepadRenavam(String value, int len) {

		int init = value.length();
		String res = value;

		for(int i = 0; i < len - init; i++)
			res = "0" + res;

		return res;

	}

	@Override
	public void onPause() {

		super.onPause();
		// Only the Renavam worker is cancelled here; the CPF/CNPJ worker is cancelled in
		// onDestroyView.
		if (task != null) task.cancel(true);

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// A CPF/CNPJ search still running when the screen goes would open its list over the
		// screen the user went to.
		if (task2 != null) task2.cancel(true);

	}

	/**
	 * *****************************************************************************************************************
	 * TAREFA ASSINCRONA (BUSCA POR RENAVAM)
	 * *****************************************************************************************************************
	 */
	class BuscaMultasByRenavamWorker extends AsyncTask<String, Void, Boolean> {

		/**
		 * Alert text for a failed search; it stays empty unless a lookup throws something other
		 * than ServiceException, and gets the not-found text when both lookups come back empty.
		 */
		String msg = "";

		private String renavam;
		private String placa;

		/**
		 * Set by the two lookups in doInBackground and passed on as arguments to the result
		 * screen.
		 */
		private boolean hasMultaCTB;
		private boolean hasMultaEmbarcador;

		public BuscaMultasByRenavamWorker() {}

		@Override
		protected void onPreExecute() {
			// Locks the button and all fields so a second search cannot start while this one runs;
			// onPostExecute undoes it.
			progressBar.setVisibility(View.VISIBLE);
			btnPesquisar.setEnabled(false);
			txtRenavam.setEnabled(false);
			txtCpf.setEnabled(false);
			txtCnpj.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground( String...params ) {

			// Runs two independent lookups, CTB then embarcador, each in its own try so a failure
			// in the first still lets the second run.
			this.renavam = params[ 0 ];
			RestService client = new RestService();

			try {

				PesquisaMultaTO to = new PesquisaMultaTO();
				to.setRenavam(renavam);

				MultasList multasList = client.getMultasList(to);
				hasMultaCTB =  multasList != null;

				// The plate comes from whichever list exists; if both do, the embarcador one
				// assigned below wins.
				if ( hasMultaCTB ) placa = multasList.getPlaca();

			} catch (ServiceException ex)  {

			} catch (Throwable e) {

				// A ServiceException is ignored and leaves hasMultaCTB false; any other failure
				// records the generic error text.
				msg = "Ocorreu um erro desconhecido.";

			}

			try {

				// Reset before the call so that a throw leaves the flag false.
				hasMultaEmbarcador = false;

				PesquisaMultaEmbarcadorRenavamTO mto = new PesquisaMultaEmbarcadorRenavamTO();
				mto.setRenavam(renavam);

				MultasEmbarcadorRenavamList mMultasList = client.getMultasEmbarcadorPorRenavamList(mto);
				hasMultaEmbarcador = mMultasList != null;

				if ( hasMultaEmbarcador ) placa = mMultasList.getPlaca();

			} catch (ServiceException ex) {

			} catch (Throwable e) {

				msg = "Ocorreu um erro desconhecido.";

			}

			// Success needs at least one list: CTB null with embarcador found gives true, and msg
			// is then never shown. With both missing, a recorded error is kept, otherwise the
			// not-found message is used.
			if ( hasMultaCTB == false && hasMultaEmbarcador == false ) {

				if ( msg.equals( "" ) ) {

					msg = "Nenhum registro encontrado para o Renavam informado";

				}

				return false;

			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			progressBar.setVisibility(View.GONE);
			btnPesquisar.setEnabled(true);
			txtRenavam.setEnabled(true);
			txtCpf.setEnabled(true);
			txtCnpj.setEnabled(true);

			// The hosting activity must implement FragmentContainer, or this cast throws.
			FragmentContainer fc = (FragmentContainer) getActivity();

			if (result) {

				Bundle bundle = new Bundle();

				// These keys are the ones PesquisaMultaRenavamResultadoFragment reads in
				// onCreateView; renaming one on either side breaks the hand-off.
				bundle.putBoolean("hasMultaCTB", hasMultaCTB);
				bundle.putBoolean("hasMultaEmbarcador", hasMultaEmbarcador);
				bundle.putString("renavam", renavam);
				bundle.putString("placa", placa);

				PesquisaMultaRenavamResultadoFragment multasPesquisaRenavamFragment = new PesquisaMultaRenavamResultadoFragment();
				multasPesquisaRenavamFragment.setArguments(bundle);

				fc.pushFragment(multasPesquisaRenavamFragment);

			} else {

				AlertUtil.showAlert(getActivity(), "Aviso", msg);

			}

		}

	}

	/**
	 * *****************************************************************************************************************
	 * TAREFA ASSINCRONA (BUSCA POR CPF / CNPJ)
	 * *****************************************************************************************************************
	 */
	class BuscaMultasByCpfCnpjWorker extends AsyncTask<String, Void, Boolean> {

		String msg = "";

		private String cpfCnpj;
		private MultasEmbarcadorCpfList multasEmbarcadorList;

		public BuscaMultasByCpfCnpjWorker() {

		}

		@Override
		protected void onPreExecute() {

			progressBar.setVisibility(View.VISIBLE);
			btnPesquisar.setEnabled(false);
			txtRenavam.setEnabled(false);
			txtCpf.setEnabled(false);
			txtCnpj.setEnabled(false);

		}

		@Override
		protected Boolean doInBackground( String...params ) {

			// Any return from the service, null included, counts as success; only an exception
			// leads to the alert.
			cpfCnpj = params[ 0 ];

			try {

				RestService client = new RestService();

				PesquisaMultaEmbarcadorCpfTO to = new PesquisaMultaEmbarcadorCpfTO();
				to.setCpfCnpj(cpfCnpj);

				multasEmbarcadorList = client.getMultasEmbarcadorPorCpfList(to);

				return true;

			} catch (ServiceException ex) {

				// The service message is kept for the alert; onPostExecute replaces the not-found
				// one.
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
			btnPesquisar.setEnabled(true);
			txtRenavam.setEnabled(true);
			txtCpf.setEnabled(true);
			txtCnpj.setEnabled(true);

			FragmentContainer fc = (FragmentContainer) getActivity();

			if (result) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("multasEmbarcador", multasEmbarcadorList);

				ListMultaEmbarcadorCpfFragment listMultaEmbarcadorCpfFragment = new ListMultaEmbarcadorCpfFragment();
				listMultaEmbarcadorCpfFragment.setArguments(bundle);
				fc.pushFragment(listMultaEmbarcadorCpfFragment);

			} else {

				// The service's not-found text is swapped for one saying this search covers only
				// embarcador records and pointing to the Renavam search for every fine type.
				if ( msg.equals("Registro inexistente.") ) {

					msg = "Nenhum registro encontrado.\n"
						+ "Esta consulta exibe apenas registros de embarcador. "
						+ "Para retornar multas de todos os tipos, por favor, efetue a pesquisa por RENAVAM.";

				}

				AlertUtil.showAlert(getActivity(), "Aviso", msg);

			}

		}

	}

}
