package br.gov.sp.der.mobile.fragment.PAE.Pesquisa;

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

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEPesquisaRecursoContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.PesquisaPAEPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WP06VO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;

/***
 * Tela responsável por exibir a pesquisa de um requerimento PAE
 ***/

public class PesquisaPAEFragment extends BaseFragment implements CadPAEPesquisaRecursoContract.view {

    PesquisaPAEPresenter pesquisaPAEPresenter;

    ///Declaração dos widgets da página
    View instance;
    TextInputLayout inputPlaca;
    TextInputLayout inputAit;
    EditText txtPlaca;
    EditText txtAit;
    Button btnPesquisar;
    ProgressBar progressBar;

    /**
     *Método responsável por incial o presenter da página
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widgets are looked up from this view in initViews, so it has to be inflated before
        // that runs.
        instance = inflater.inflate(R.layout.fragment_pesquisa_pae, container, false);
        // Created after inflation, so `instance` is already set if the presenter calls back into
        // this view.
        pesquisaPAEPresenter = new PesquisaPAEPresenter(this);
        return instance;
    }

    /**
     *Método responsável por exibir e ocultar o progressBar
     **/
    @Override
    public void showProgress(boolean show) {
        if(show){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     *Método responsável por exibir uma mensagem na tela passando por parametro o título e a messagem
     * @param title título da mensagem que será exibida
     * @param message messagem que será exibida
     **/
    @Override
    public void showMessage(String title, String message) {
        AlertUtil.showAlert(getActivity(),title, message);
    }

    /**
     *Método acionado quando a pesquisa foi realizada com sucesso
     * @param wp06VO objeto com as informações do resultado da pesquisa
     **/
    @Override
    public void success(WP06VO wp06VO) {
        //Recuperando o container de fragments
        FragmentContainer fc = ((FragmentContainer) getActivity());
        //Inicial o objeto bundle
        Bundle bundle = new Bundle();
        //Adicioando o objeto WP06VO
        bundle.putSerializable("WP06VO", wp06VO);
        //Criando o objeto que representa o resultado
        PesquisaPAEResultadoFragment pesquisaPAEResultadoFragment = new PesquisaPAEResultadoFragment();
        //Inserindo os valores no resultado
        pesquisaPAEResultadoFragment.setArguments(bundle);
        //Abrindo o resultado
        fc.pushFragment(pesquisaPAEResultadoFragment);
    }

    /**
     *Método responsável por inicial e configurar os widgets da página
     **/
    @Override
    public void initViews() {
        inputPlaca = instance.findViewById(R.id.inputPlaca);
        inputAit = instance.findViewById(R.id.inputAit);
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        progressBar = instance.findViewById(R.id.progressBar);

        btnPesquisar = instance.findViewById(R.id.btnPesquisar);

        //Inserindo a mascara no ait
        txtAit.addTextChangedListener(Mask.insertAit(txtAit));

        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is hidden before validation, so it is down whether an alert or the
                // search follows.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPlaca.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtAit.getWindowToken(), 0);

                String placa = txtPlaca.getText().toString();
                // The AIT is unmasked so its length counts only what the user typed, not the mask
                // characters. The plate is taken exactly as typed.
                String ait = Mask.unmask(txtAit.getText().toString());

                // Only minimum lengths are checked: a plate under 7 characters or an unmasked AIT
                // under 9 is rejected, and longer values reach the presenter unchanged. The plate
                // is checked first, so empty fields produce one alert, for the plate.
                if(placa.length() < 7){
                    AlertUtil.showAlert(getActivity(),"Aviso", "Digite uma placa válida.");
                }else if (ait.length() < 9){
                    AlertUtil.showAlert(getActivity(),"Aviso", "Digite uma auto de infração válido.");
                }else{
                    pesquisaPAEPresenter.pesquisa(placa, ait);
                }
            }
        });
    }

    /**
     * Método utilizado para limpar os campos caso o usuário volte do resultado
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first display and the return from the result screen.
        // Any text typed before leaving is discarded.
        txtPlaca.setText("");
        txtAit.setText("");
    }
}
