/*
 * Collects a plate and an AIT number, checks their lengths and hands them to the presenter's
 * sendToMainframe. The presenter answers through showProgress, showError or success. success hides
 * the keyboard and passes the returned WD12VO to PesquisaDefesaResultadoFragment under the
 * "WD12VO" key, which that fragment reads back. onResume empties both fields, so returning to this
 * screen starts a fresh search.
 */
package br.gov.sp.der.mobile.fragment.Defesa.Pesquisa;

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

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.PesquisaDefesaContract;
import br.gov.sp.der.mobile.MVP.Presenter.Defesa.PesquisaDefesaPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WD12VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

public class PesquisaDefesaFragment extends BaseFragment implements PesquisaDefesaContract.view {

    TextInputLayout inputPlaca, inputAit;
    EditText txtPlaca, txtAit;
    Button btnPesquisar;
    ProgressBar progressBar;
    PesquisaDefesaPresenter pesquisaDefesaPresenter;
    View instance;

    public PesquisaDefesaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_pesquisa_defesa, container, false);
        pesquisaDefesaPresenter = new PesquisaDefesaPresenter(this);

        return instance;
    }

    @Override
    public void initViews() {
        inputPlaca = instance.findViewById(R.id.inputPlaca);
        inputAit = instance.findViewById(R.id.inputAit);
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        btnPesquisar = instance.findViewById(R.id.btnPesquisar);
        progressBar = instance.findViewById(R.id.progressBar);
        // The mask reformats the AIT as it is typed; any hyphens in the field are stripped again
        // before validation below.
        txtAit.addTextChangedListener(Mask.insertAit(txtAit));

        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values pass through MyStringUtil before the length checks, so the limits
                // apply to the adjusted strings: at least 7 characters for the plate and at least
                // 9 for the AIT. The plate is checked first, so each tap shows at most one
                // warning.
                String placa = MyStringUtil.verificarAjustarPlacaMF(txtPlaca.getText().toString());
                String ait = MyStringUtil.verificarAjustarAitMF(txtAit.getText().toString().replace("-", ""));

                if (placa.length() < 7) {
                    showError("Aviso", "Digite uma placa válida.");
                } else if (ait.length() < 9)
                    showError("Aviso", "Digite um auto de infração válido.");
                else
                    pesquisaDefesaPresenter.sendToMainframe(placa, ait);
            }
        });
    }

    @Override
    public void showError(String title, String description) {
        AlertUtil.showAlert(getActivity(), title, description);
    }

    @Override
    public void showProgress(boolean visible) {
        // Only the bar is toggled here, and the search button stays enabled; GONE removes the bar
        // from the layout.
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void success(WD12VO wd12VO) {
        FragmentContainer activityFragment = (FragmentContainer) getActivity();
        PesquisaDefesaResultadoFragment pesquisaDefesaResultadoFragment = new PesquisaDefesaResultadoFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in PesquisaDefesaResultadoFragment.onCreateView.
        bundle.putSerializable("WD12VO", wd12VO);

        // The keyboard is hidden for both fields, since either one may hold focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(txtAit.getWindowToken(), 0);

        pesquisaDefesaResultadoFragment.setArguments(bundle);

        activityFragment.pushFragment(pesquisaDefesaResultadoFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the result screen, so earlier input is
        // cleared there as well.
        txtPlaca.setText("");
        txtAit.setText("");
    }
}
