/*
 * Collects a vehicle plate and an AIT number, checks their length, and passes them to the
 * presenter's sendToMainframe. The presenter reports back through showProgress, showError and
 * success. On success the keyboard is hidden and CadDefesaFormularioFragment is pushed with the
 * returned record under "WD10VO", the key that screen reads. The back button pops the host's
 * fragment stack.
 */
package br.gov.sp.der.mobile.fragment.Defesa.Cadastro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaPesquisaContract;
import br.gov.sp.der.mobile.MVP.Presenter.Defesa.CadDefesaPesquisaPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;

public class CadDefesaPesquisaFragment extends BaseFragment implements CadDefesaPesquisaContract.view {

    View instance;

    CadDefesaPesquisaPresenter presenter;

    EditText txtPlaca;
    EditText txtAit;
    Button btnVoltar;
    Button btnAvancar;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_defesa_pesquisa, container, false);

        presenter = new CadDefesaPesquisaPresenter(this);

        return instance;
    }


    @Override
    public void initViews() {
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnAvancar = instance.findViewById(R.id.btnAvancar);
        progressBar = instance.findViewById(R.id.progressBar);



        // The watcher from Mask.insertAit is attached to the AIT field. The length check in
        // avancar ignores hyphens, so hyphens in the text do not count toward the minimum.
        txtAit.addTextChangedListener(Mask.insertAit(txtAit));

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentContainer container =(FragmentContainer) getActivity();
                container.popPreviousFragment();
            }
        });

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avancar();
            }
        });


    }

    @Override
    public void showProgress(boolean isProgressing) {
        // INVISIBLE hides the bar but keeps its layout space, so the surrounding views do not
        // shift while a request runs.
        if(isProgressing){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void showError(String title, String msg) {
        AlertUtil.showAlert(getActivity(), title, msg);
    }

    @Override
    public void success(WD10VO wd10VO) {

        // The host activity must implement FragmentContainer, otherwise this cast throws
        // ClassCastException.
        FragmentContainer container =(FragmentContainer) getActivity();


        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Each field has its own window token passed, which closes the keyboard whichever field
        // had focus.
        input.hideSoftInputFromWindow(txtPlaca.getWindowToken(),0);
        input.hideSoftInputFromWindow(txtAit.getWindowToken(),0);

        Bundle bundle = new Bundle();
        bundle.putSerializable("WD10VO",wd10VO);

        CadDefesaFormularioFragment fragment = new CadDefesaFormularioFragment();

        fragment.setArguments(bundle);
        container.pushFragment(fragment);




    }


    /**
     * The plate must have at least 7 characters, and the AIT at least 9 once hyphens are removed.
     * For example, "ABC1234" passes the plate check and "12345678-9" counts as 9. Both checks only
     * look at length, and the presenter receives the AIT as typed, hyphens included.
     */
    private void avancar(){

        String placa = txtPlaca.getText().toString();
        String ait = txtAit.getText().toString();

        if(placa.length() < 7){

            AlertUtil.showAlert(getActivity(), "Alerta","Digite uma placa válida.");

        }else if(txtAit.getText().toString().replace("-","").length() < 9){

            AlertUtil.showAlert(getActivity(), "Alerta","Digite um auto de infração válido.");

        }else{
            presenter.sendToMainframe(placa,ait);
        }

    }
}
