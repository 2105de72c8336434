/*
 * Query screen for the status of an appeal: takes a plate and a notice number, validates them and
 * asks the presenter to search. The notice is passed through Mask.unmask before both the length
 * check and the call, so the presenter receives the unmasked text. On a result the presenter calls
 * success, which opens the result fragment with the WR12VO under the "WR12VO" key. Failures arrive
 * through showMessage.
 */
package br.gov.sp.der.mobile.fragment.Recursos.Pesquisa;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Pesquisa.PesquisaRecursosContract;
import br.gov.sp.der.mobile.MVP.Presenter.Recursos.Pesquisa.PesquisaRecursosPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WR12VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;

public class PesquisaRecursosFragment extends BaseFragment implements PesquisaRecursosContract.view{

    View instance;
    TextInputLayout inputPlaca;
    TextInputLayout inputAit;
    EditText txtPlaca;
    EditText txtAit;
    ProgressBar progressBar;
    Button btnPesquisar;

    PesquisaRecursosPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_pesquisa_recursos, container, false);
        presenter = new PesquisaRecursosPresenter(this);
        return instance;
    }


    @Override
    public void showProgress(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String title, String message) {
        AlertUtil.showAlert(getActivity(), title, message);
    }

    @Override
    public void success(WR12VO wr12VO) {
        FragmentContainer fc = (FragmentContainer) getActivity();
        Bundle b = new Bundle();
        b.putSerializable("WR12VO", wr12VO);

        PesquisaRecursosResultadoFragment resultadoFragment = new PesquisaRecursosResultadoFragment();
        resultadoFragment.setArguments(b);

        fc.pushFragment(resultadoFragment);

    }

    @Override
    public void initViews() {

        inputPlaca = instance.findViewById(R.id.inputPlaca);
        inputAit = instance.findViewById(R.id.inputAit);

        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);


        progressBar = instance.findViewById(R.id.progressBar);

        btnPesquisar = instance.findViewById(R.id.btnPesquisar);

        txtAit.addTextChangedListener(Mask.insertAit(txtAit));

        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is hidden first, before validation, so any alert appears over an
                // uncovered screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtAit.getWindowToken(), 0);

                String placa = txtPlaca.getText().toString();
                String ait = txtAit.getText().toString();
                // Only the unmasked text is measured and sent, so mask characters count toward
                // neither the 9-character minimum nor the query.
                ait = Mask.unmask(ait);

                // The plate is checked first and needs at least 7 characters; a failed plate alert
                // hides any problem with the notice until the plate is fixed.
                if (placa.length() < 7){
                    AlertUtil.showAlert(getActivity(), "Aviso", "Digite uma placa válida.");
                }
                else if (ait.length() < 9){
                    AlertUtil.showAlert(getActivity(), "Aviso", "Digite uma auto de infração válido.");
                }
                else{
                    presenter.pesquisa(placa,ait);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the fields on resume leaves the form empty when the user comes back from the
        // result screen. It relies on initViews having already assigned both fields.
        txtPlaca.setText("");
        txtAit.setText("");
    }

}
