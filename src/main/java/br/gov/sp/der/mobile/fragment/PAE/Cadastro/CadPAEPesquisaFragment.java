/*
 * Collects the plate, infraction notice (AIT), CNH, state and an optional email. It checks them
 * locally in a fixed order and hands the raw values to presenter.send. The presenter answers
 * through showLoading, showAlert and nextStep, and nextStep pushes CadPAECondutorFragment with the
 * WP03VO it receives. When the arguments carry a WP03VO, the fields and the state spinner are
 * prefilled from it.
 */
package br.gov.sp.der.mobile.fragment.PAE.Cadastro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEPesquisaContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.CadPAEPesquisaPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

public class CadPAEPesquisaFragment extends BaseFragment implements CadPAEPesquisaContract.view {
    View instance;
    EditText txtPlaca, txtAit, txtCnh, txtEmail;
    Spinner spinnerUf;
    Button btnVoltar, btnAvancar;
    ProgressBar progressBar;
    WP03VO wp03VOFromIntent;
    CadPAEPesquisaPresenter presenter;
    TextView ufLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_pae_pesquisa, container, false);
        // getArguments must be non-null; CadPAEInicialFragment passes an empty bundle, so this
        // yields null and no prefill happens.
        wp03VOFromIntent = (WP03VO) getArguments().getSerializable("WP03VO");
        presenter = new CadPAEPesquisaPresenter(this);
        return instance;
    }

    @Override
    public void initView() {
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        txtCnh = instance.findViewById(R.id.txtCNH);
        txtEmail = instance.findViewById(R.id.txtEmail);
        spinnerUf = instance.findViewById(R.id.spinnerUf);
        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnAvancar = instance.findViewById(R.id.btnAvancar);
        progressBar = instance.findViewById(R.id.progressBar);
        ufLabel = instance.findViewById(R.id.label_uf);
        // The AIT field is masked as it is typed, and avancar strips "-" before counting its
        // digits.
        txtAit.addTextChangedListener(Mask.insertAit(txtAit));

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
                fragmentContainer.popPreviousFragment();
            }
        });

        // Position 0 of uf_array acts as a placeholder: the label hides while it is selected, and
        // avancar rejects it.
        ArrayAdapter<CharSequence> adapterSpinnerUf = ArrayAdapter.createFromResource(getActivity(), R.array.uf_array, R.layout.spinner_text_pae);
        adapterSpinnerUf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUf.setAdapter(adapterSpinnerUf);
        spinnerUf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ufLabel.setVisibility(View.INVISIBLE);
                } else {
                    ufLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (wp03VOFromIntent != null) {
            txtPlaca.setText(wp03VOFromIntent.getPlaca());
            // Spaces are removed before the text goes in, so the mask listener formats the bare
            // value.
            txtAit.setText(wp03VOFromIntent.getAit().replace(" ", ""));
            // Parsing and reformatting drops leading zeros, e.g. "00123456789" becomes
            // "123456789"; a non-numeric registro throws NumberFormatException.
            txtCnh.setText(String.format("%d", Long.parseLong(wp03VOFromIntent.getRegistro())));
            txtEmail.setText(wp03VOFromIntent.getEmail().toLowerCase().trim());
            String[] ufStates = getResources().getStringArray(R.array.uf_array);
            for (int i = 0; i < ufStates.length; i++) {
                // Each entry's first two characters are compared with the UF, ignoring case, and
                // every match selects its position, so the last match wins.
                if (ufStates[i].substring(0, 2).equalsIgnoreCase(wp03VOFromIntent.getUf())) {
                    spinnerUf.setSelection(i);
                }
            }
        }

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avancar();
            }
        });

    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            // Disabling Avançar while loading keeps a second send from starting before the
            // presenter answers.
            btnAvancar.setEnabled(false);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            btnAvancar.setEnabled(true);
        }
    }

    @Override
    public void showAlert(String title, String msg) {
        AlertUtil.showAlert(getActivity(), title, msg);
    }

    @Override
    public void nextStep(WP03VO wp03VO) {
        FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
        //Hide the keyboard
        InputMethodManager imm;
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // The keyboard is hidden for each field's window token before the screen is replaced.
        imm.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtAit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtCnh.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);

        Bundle arguments = new Bundle();
        // The WP03VO is forwarded under the same key this fragment reads, for the driver screen.
        arguments.putSerializable("WP03VO", wp03VO);

        CadPAECondutorFragment cadPAECondutorFragment = new CadPAECondutorFragment();
        cadPAECondutorFragment.setArguments(arguments);
        fragmentContainer.pushFragment(cadPAECondutorFragment);
    }

    private void avancar() {
        String placa = txtPlaca.getText().toString();
        String ait = txtAit.getText().toString();
        String cnh = txtCnh.getText().toString();
        String email = txtEmail.getText().toString();

        // The checks run in order and stop at the first failure with an alert, so only one problem
        // is reported per tap.
        if (placa.length() < 7) {
            AlertUtil.showAlert(getActivity(), "Alerta", "Digite uma placa válida.");
            return;
        }
        // Only non-dash characters are counted, e.g. "123-456789" has 9 and passes.
        if (txtAit.getText().toString().replace("-", "").length() < 9) {
            AlertUtil.showAlert(getActivity(), "Alerta", "Digite um auto de infração válido.");
            return;
        }

        // Only the length is checked, not the content, so any 10 or more characters pass.
        if (txtCnh.getText().toString().length() < 10) {
            AlertUtil.showAlert(getActivity(), "Alerta", "Digite uma CNH válida.");
            return;
        }

        if (spinnerUf.getSelectedItemPosition() == 0) {
            AlertUtil.showAlert(getActivity(), "Alerta", "Selecione um estado.");
            return;
        }

        // An empty email is accepted; only a non-empty one is validated.
        if (!TextUtils.isEmpty(email) && !MyStringUtil.isValidEmail(email)) {
            AlertUtil.showAlert(getActivity(), "Alerta", "Digite um email válido.");
            return;
        }

        // uf is the full array entry, not just the two-letter prefix used when prefilling.
        String uf = getResources().getStringArray(R.array.uf_array)[spinnerUf.getSelectedItemPosition()];

        // The AIT is sent as typed, dashes included.
        presenter.send(placa, ait, cnh, uf, email);
    }
}
