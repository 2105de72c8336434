/*
 * Collects and validates the driver's mailing address for a WP03VO record carried in the fragment
 * arguments, then passes it to CadPAECondutorPresenter. onCreateView inflates the layout, reads
 * the record and builds the presenter. The contract callbacks initViews and fillViews then bind
 * the widgets and copy the record's infraction details and current address into them, so both need
 * the inflated view and the record first. Tapping advance runs nextStep, which writes the edited
 * fields back into the same WP03VO before the presenter call. The callbacks showProgress,
 * showAlert and success handle the outcome; success pushes CadPAEFormularioFragment with a record
 * under the same "WP03VO" key.
 */
package br.gov.sp.der.mobile.fragment.PAE.Cadastro;

import android.content.Context;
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

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAECondutorContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.CadPAECondutorPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

public class CadPAECondutorFragment extends BaseFragment implements CadPAECondutorContract.view {

    /**
     * Root view inflated in onCreateView; every findViewById in initViews searches inside it, so
     * initViews must run after onCreateView.
     */
    View instance;
    Button btnAvancar, btnVoltar;
    ProgressBar progressBar;
    /**
     * State entries loaded from R.array.uf_array; the first two characters of each entry are the
     * code stored in the record, and index 0 counts as no state chosen.
     */
    private String[] ufArray;
    /**
     * Shared record: it is read from the arguments, shown in the views, overwritten by nextStep
     * and then handed to the presenter as the same object.
     */
    WP03VO wp03VO;
    CadPAECondutorPresenter presenter;

    TextView txtPlaca, txtAit, txtMunicipio, txtDataInfracao, txtDataEntrada, txtEnquadramento, txtRegistro, txtNome, ufLabel;
    EditText txtEndereco, txtBairro, txtCidade, txtComplemento, txtCep, txtNumero, txtEmail;
    Spinner spinnerUf;

    public CadPAECondutorFragment() { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_pae_condutor, container, false);
        // The key must match the one used when this fragment was pushed; with no arguments bundle,
        // getArguments returns null and this line throws.
        wp03VO = (WP03VO) getArguments().getSerializable("WP03VO");
        presenter = new CadPAECondutorPresenter(this);
        return  instance;

    }

    /**
     * Checks the fields in a fixed order and shows only the first failure, so one tap gives at
     * most one alert; the record is changed only when every check passes.
     */
    private void nextStep() {
        if(txtEndereco.getText().toString().equals("")){
            AlertUtil.showAlert(getActivity(), "Aviso", "Campo endereço é obrigatório.");
        } else if(txtNumero.getText().toString().equals("")){
            AlertUtil.showAlert(getActivity(), "Aviso", "Campo número é obrigatório.");
        } else if(txtBairro.getText().toString().equals("")){
            AlertUtil.showAlert(getActivity(), "Aviso", "Campo bairro é obrigatório.");
        } else if(txtCidade.getText().toString().equals("")){
            AlertUtil.showAlert(getActivity(), "Aviso", "Campo cidade é obrigatório.");
        } else if(spinnerUf.getSelectedItemPosition() == 0){
            AlertUtil.showAlert(getActivity(), "Aviso", "Selecione o estado.");
        } else if(txtCep.getText().toString().replace("-", "").length() < 8){
            AlertUtil.showAlert(getActivity(), "Aviso", "Digite um CEP válido.");
        } else if(!TextUtils.isEmpty(txtEmail.getText().toString()) && !MyStringUtil.isValidEmail(txtEmail.getText().toString())){
            AlertUtil.showAlert(getActivity(), "Aviso", "Digite um email válido.");
        } else {
            wp03VO.setEndereco(txtEndereco.getText().toString());
            wp03VO.setNumero(txtNumero.getText().toString());
            wp03VO.setComplemento(txtComplemento.getText().toString());
            wp03VO.setBairro(txtBairro.getText().toString());
            // A fixed municipality code is stored, while the typed city name goes into
            // descMunicipio.
            wp03VO.setMunicipio("00000");
            wp03VO.setDescMunicipio(txtCidade.getText().toString());
            // Only the two-character code is kept, not the full spinner entry.
            wp03VO.setUfEnd(ufArray[spinnerUf.getSelectedItemPosition()].substring(0, 2));
            // The CEP is stored without its hyphen, as eight characters.
            wp03VO.setCep(txtCep.getText().toString().replace("-", ""));
            wp03VO.setEmail(txtEmail.getText().toString());
            presenter.sendToMainframe(wp03VO);
        }
    }



    @Override
    public void initViews() {

        ufArray = getResources().getStringArray(R.array.uf_array);
        txtEndereco = instance.findViewById(R.id.txtEndereco);
        txtNumero = instance.findViewById(R.id.txtNumero);
        txtComplemento = instance.findViewById(R.id.txtComplemento);
        txtBairro = instance.findViewById(R.id.txtBairro);
        txtCidade = instance.findViewById(R.id.txtCidade);
        this.txtCep = instance.findViewById(R.id.txtCEP);
        txtEmail = instance.findViewById(R.id.txtEmail);
        spinnerUf = instance.findViewById(R.id.spinnerUf);
        btnAvancar = instance.findViewById(R.id.btnAvancar);
        btnVoltar = instance.findViewById(R.id.btnVoltar);
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        txtMunicipio = instance.findViewById(R.id.txtMunicipio);
        txtDataInfracao = instance.findViewById(R.id.txtDataInfracao);
        txtDataEntrada = instance.findViewById(R.id.txtDataEntrada);
        txtEnquadramento = instance.findViewById(R.id.txtEnquadramento);
        txtRegistro = instance.findViewById(R.id.txtRegistro);
        txtNome = instance.findViewById(R.id.txtNome);
        progressBar = instance.findViewById(R.id.progressBar);
        ufLabel = instance.findViewById(R.id.label_uf);

        // Formats typing as five digits, a hyphen and three digits; nextStep strips the hyphen
        // again.
        txtCep.addTextChangedListener(Mask.insertGeneric("#####-###", txtCep));
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });

        // Back returns to the previous screen through the hosting activity, which must implement
        // FragmentContainer or the cast throws.
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FragmentContainer) getActivity()).popPreviousFragment();
            }
        });

        // The spinner and ufArray come from the same resource, so a spinner position indexes
        // ufArray directly.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.uf_array, R.layout.spinner_text_pae);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUf.setAdapter(adapter);
        spinnerUf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is hidden while the placeholder is selected.
                if(position == 0){
                    ufLabel.setVisibility(View.INVISIBLE);
                } else {
                    ufLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void fillViews() {
        // Address parts are trimmed before display; the number and CEP are shown as stored.
        txtEndereco.setText(wp03VO.getEndereco().trim());
        txtNumero.setText(wp03VO.getNumero());
        txtComplemento.setText(wp03VO.getComplemento().trim());
        txtBairro.setText(wp03VO.getBairro().trim());
        txtCidade.setText(wp03VO.getDescMunicipio().trim());
        txtCep.setText(wp03VO.getCep());
        txtEmail.setText(wp03VO.getEmail().trim());
        txtPlaca.setText(wp03VO.getPlaca());
        txtAit.setText(wp03VO.getAit().replace(" ", ""));
        txtMunicipio.setText(wp03VO.getdMunInf());
        // Dates arrive as yyyyMMdd and are shown as dd/MM/yyyy; each string needs at least eight
        // characters or substring throws.
        String year = wp03VO.getDtInf().substring(0, 4);
        String month = wp03VO.getDtInf().substring(4, 6);
        String day = wp03VO.getDtInf().substring(6, 8);
        txtDataInfracao.setText(String.format("%s/%s/%s",day, month, year));
        year = wp03VO.getdTent().substring(0, 4);
        month = wp03VO.getdTent().substring(4, 6);
        day = wp03VO.getdTent().substring(6, 8);
        txtDataEntrada.setText(String.format("%s/%s/%s",day, month, year));
        // Shows getEnq and getDcEnq joined by a hyphen in parentheses, followed by the trimmed
        // description.
        txtEnquadramento.setText(String.format("(%s-%s) %s", wp03VO.getEnq(), wp03VO.getDcEnq(), wp03VO.getDescEnq().trim()));
        txtRegistro.setText(String.format("%s (%s)", wp03VO.getRegistro(), wp03VO.getUf()));
        txtNome.setText(wp03VO.getNome());
        // Selects the spinner entry whose code matches the stored state, ignoring case; the loop
        // does not stop early, so the last match wins, and with no match the selection is left
        // unchanged.
        for(int i = 0; i < ufArray.length; i++){
            if(ufArray[i].substring(0,2).equalsIgnoreCase(wp03VO.getUfEnd())){
                spinnerUf.setSelection(i);
            }
        }


    }

    @Override
    public void showProgress(boolean show) {
        // Disabling advance while the progress bar shows blocks a second send until progress is
        // turned off.
        if(show){
            progressBar.setVisibility(View.VISIBLE);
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
    public void success(WP03VO wp03VO) {
        FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
        // The keyboard is closed for each editable field so it does not stay open over the next
        // screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtEndereco.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtNumero.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtComplemento.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtBairro.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtCidade.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtCep.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);

        // The next screen reads the record back under the same "WP03VO" key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("WP03VO", wp03VO);
        CadPAEFormularioFragment fragment = new CadPAEFormularioFragment();
        fragment.setArguments(bundle);
        fragmentContainer.pushFragment(fragment);
    }


}
