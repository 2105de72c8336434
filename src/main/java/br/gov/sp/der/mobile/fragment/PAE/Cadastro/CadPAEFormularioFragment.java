/*
 * Shows a read-only summary of the WP03VO record taken from the fragment arguments, including the
 * address edited on the previous screen, and moves on to CadPAEAnexarFragment. onCreateView
 * inflates the layout, reads the record and builds CadPAEFormPresenter. The contract callbacks
 * initView and fillView then bind the widgets and format the record's values into them. Back pops
 * to the previous screen through the FragmentContainer host. Advance calls the local no-argument
 * success, which forwards only the record, while the contract's success also forwards a WP07VO.
 */
package br.gov.sp.der.mobile.fragment.PAE.Cadastro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEFormContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.CadPAEFormPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;
import br.gov.sp.der.mobile.util.AlertUtil;

public class CadPAEFormularioFragment extends BaseFragment implements CadPAEFormContract.view {
    /**
     * Root view from onCreateView that initView searches, so initView must run afterwards.
     */
    View instance;
    TextView txtPlaca, txtAit, txtMunicipio, txtDataInfracao, txtDataEntrada, txtEnquadramento, txtRegistro,
            txtNome, txtEndereco, txtNumero, txtComplemento, txtBairro, txtCidade, txtUf, txtCEP, txtEmail;
    Button btnVoltar, btnAvancar;
    ProgressBar progressBar;
    WP03VO wp03VO;
    CadPAEFormPresenter cadPAEFormPresenter;

    public CadPAEFormularioFragment() { }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_pae_formulario, container, false);
        // Same "WP03VO" key that the previous screen's success uses when pushing this fragment.
        wp03VO = (WP03VO) getArguments().getSerializable("WP03VO");
        cadPAEFormPresenter = new CadPAEFormPresenter(this);
        return  instance;
    }

    @Override
    public void initView() {
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        txtMunicipio = instance.findViewById(R.id.txtMunicipio);
        txtDataInfracao = instance.findViewById(R.id.txtDataInfracao);
        txtDataEntrada = instance.findViewById(R.id.txtDataEntrada);
        txtEnquadramento = instance.findViewById(R.id.txtEnquadramento);
        txtRegistro = instance.findViewById(R.id.txtRegistro);
        txtNome = instance.findViewById(R.id.txtNome);
        txtEndereco = instance.findViewById(R.id.txtEndereco);
        txtNumero = instance.findViewById(R.id.txtNumero);
        txtComplemento = instance.findViewById(R.id.txtComplemento);
        txtBairro = instance.findViewById(R.id.txtBairro);
        txtCidade = instance.findViewById(R.id.txtCidade);
        txtUf = instance.findViewById(R.id.txtUf);
        txtCEP = instance.findViewById(R.id.txtCEP);
        txtEmail = instance.findViewById(R.id.txtEmail);
        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnAvancar = instance.findViewById(R.id.btnAvancar);
        progressBar = instance.findViewById(R.id.progressBar);

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltar();
            }
        });

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the no-argument overload directly, so the record goes on exactly as loaded
                // from the arguments.
                success();
            }
        });
    }

    private void voltar(){
        FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
        fragmentContainer.popPreviousFragment();
    }

    @Override
    public void fillView() {
        txtPlaca.setText(wp03VO.getPlaca());
        // Spaces are removed from the AIT before display.
        txtAit.setText(wp03VO.getAit().replace(" ", ""));
        txtMunicipio.setText(wp03VO.getdMunInf().trim());
        // Same yyyyMMdd to dd/MM/yyyy conversion as the previous screen; each date needs at least
        // eight characters or substring throws.
        String year = wp03VO.getDtInf().substring(0, 4);
        String month = wp03VO.getDtInf().substring(4, 6);
        String day = wp03VO.getDtInf().substring(6, 8);
        txtDataInfracao.setText(String.format("%s/%s/%s",day, month, year));
        year = wp03VO.getdTent().substring(0, 4);
        month = wp03VO.getdTent().substring(4, 6);
        day = wp03VO.getdTent().substring(6, 8);
        txtDataEntrada.setText(String.format("%s/%s/%s",day, month, year));
        txtEnquadramento.setText(String.format("(%s-%s) %s", wp03VO.getEnq(), wp03VO.getDcEnq(), wp03VO.getDescEnq().trim()));
        txtRegistro.setText(String.format("%s (%s)", wp03VO.getRegistro(), wp03VO.getUf()));
        txtNome.setText(wp03VO.getNome());
        txtEndereco.setText(wp03VO.getEndereco().trim());
        txtNumero.setText(wp03VO.getNumero());
        txtComplemento.setText(wp03VO.getComplemento().trim());
        txtBairro.setText(wp03VO.getBairro().trim());
        txtCidade.setText(wp03VO.getDescMunicipio().trim());
        // Shows the full state entry whose first two characters equal the stored code; this
        // compare is case-sensitive, the last match wins, and with no match txtUf keeps its layout
        // text.
        String[] ufArray = getResources().getStringArray(R.array.uf_array);
        for(int i = 0; i < ufArray.length; i++){
            if(wp03VO.getUfEnd().equals(ufArray[i].substring(0, 2))){
                txtUf.setText(ufArray[i]);
            }
        }
        // Re-inserts the hyphen removed before saving, so "01234567" becomes "01234-567"; the
        // stored CEP needs at least eight characters.
        txtCEP.setText(String.format("%s-%s", wp03VO.getCep().substring(0, 5), wp03VO.getCep().substring(5, 8)));
        txtEmail.setText(wp03VO.getEmail().trim());
    }

    @Override
    public void showAlert(String title, String msg) {
        AlertUtil.showAlert(getActivity(), title, msg);
    }

    @Override
    public void showProgress(boolean show) {
        // Unlike the previous screen, advance stays enabled while progress shows.
        if(show){
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void success(WP03VO wp03VO, WP07VO wp07VO) {
        FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WP03VO", wp03VO);
        bundle.putSerializable("WP07VO", wp07VO);
        CadPAEAnexarFragment fragment = new CadPAEAnexarFragment();
        fragment.setArguments(bundle);
        fragmentContainer.pushFragment(fragment);
    }

    /**
     * Pushes CadPAEAnexarFragment with only the "WP03VO" entry, so that screen gets no WP07VO from
     * this path.
     */
    public void success() {
        FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WP03VO", wp03VO);
        CadPAEAnexarFragment fragment = new CadPAEAnexarFragment();
        fragment.setArguments(bundle);
        fragmentContainer.pushFragment(fragment);
    }
}
