/*
 * Search step of the appeal registration flow: the user enters a plate and an infraction notice
 * number. The fragment checks both lengths locally and only then hands them to the presenter
 * created in onCreateView. The presenter answers through the contract methods showProgress,
 * showError and success. On success the keyboard is hidden and the form fragment is pushed with
 * the returned WR10VO in its arguments. The view fields are assigned in initViews, so these
 * callbacks rely on it having run first.
 */
package br.gov.sp.der.mobile.fragment.Recursos.Cadastro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosPesquisaContract;
import br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro.CadRecursosPesquisaPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WR10VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;

public class CadRecursosPesquisaFragment extends BaseFragment implements CadRecursosPesquisaContract.view {

    View instance;
    EditText txtPlaca;
    EditText txtAit;
    Button btnVoltar;
    Button btnAvancar;

    ProgressBar progressBar;

    CadRecursosPesquisaPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in instance because initViews looks up every child view
        // through it.
        instance = inflater.inflate(R.layout.fragment_cad_recursos_pesquisa, container, false);
        presenter = new CadRecursosPesquisaPresenter(this);
        return instance;
    }

    @Override
    public void initViews() {
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);

        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnAvancar = instance.findViewById(R.id.btnAvancar);

        progressBar = instance.findViewById(R.id.progressBar);


        // The mask listener rewrites the notice field as the user types, which is why the length
        // check in avancar removes hyphens before counting.
        txtAit.addTextChangedListener(Mask.insertAit(txtAit));

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentContainer) getActivity()).popPreviousFragment();
            }
        });

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avancar();
            }
        });
    }


    /**
     * Validation runs in order and stops at the first failure, so a plate under 7 characters is
     * reported before the notice is checked. For a notice shown as "12345678-9", removing the
     * hyphen leaves 9 characters, which passes. The value sent to the presenter is still the text
     * as shown, hyphen included.
     */
    private void avancar() {

        String placa = txtPlaca.getText().toString();
        String ait = txtAit.getText().toString();
        
        if(placa.length() < 7){
            AlertUtil.showAlert(getActivity(),"Alerta", "Digite uma placa válida.");
        }else if(txtAit.getText().toString().replace("-", "").length() < 9) {
            AlertUtil.showAlert(getActivity(),"Alerta", "Digite um auto de infração válido.");
        }else{
            presenter.sendToMainframe(placa,ait);
        }
    }



    @Override
    public void showProgress(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showError(String title, String message) {
        AlertUtil.showAlert(getActivity(), title, message);
    }

    @Override
    public void success(WR10VO wr10VO) {
        FragmentContainer fc = ((FragmentContainer) getActivity());

        // The keyboard is hidden from both inputs before moving on, so it does not stay open over
        // the next screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(txtAit.getWindowToken(), 0);

        Bundle b = new Bundle();
        // The "WR10VO" key is how the form fragment receives the search result.
        b.putSerializable("WR10VO", wr10VO);

        CadRecursosFormularioFragment formulario = new CadRecursosFormularioFragment();
        formulario.setArguments(b);

        fc.pushFragment(formulario);
    }
}
