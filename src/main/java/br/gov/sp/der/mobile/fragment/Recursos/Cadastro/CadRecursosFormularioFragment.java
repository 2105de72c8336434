package br.gov.sp.der.mobile.fragment.Recursos.Cadastro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosFormularioContract;
import br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro.CadRecursosFormularioPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WR10VO;

/***
 * Tela responsável pelo formulario de recursos
 ***/
public class CadRecursosFormularioFragment extends BaseFragment implements CadRecursosFormularioContract.view {

    CadRecursosFormularioPresenter cadRecursosFormularioPresenter;

    ///Variáveis do widgets da página
    View instance;
    TextView txtPlaca;
    WR10VO wr10VO;
    TextView txtAit;
    TextView txtMunicipio;
    TextView txtDataInfracao;
    TextView txtDataEntrada;
    TextView txtEnquadramento;
    TextView txtNome;
    Button btnVoltar;
    Button btnAvancar;

    /**
     * Método onde inicial as variaveis da página
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "WR10VO" argument read below must be set by whoever opens this screen. Without
        // arguments, getArguments() returns null and this fails.
        instance = inflater.inflate(R.layout.fragment_cad_recursos_formulario, container, false);

        //Recuperando o parametro vindo por parametro
        wr10VO = (WR10VO) getArguments().getSerializable("WR10VO");
        //Inicializando o presenter da página
        cadRecursosFormularioPresenter = new CadRecursosFormularioPresenter(this);
        return instance;
    }

    /**
     * Método onde inicializa os widgets da página
     **/
    @Override
    public void initViews() {
        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        txtMunicipio = instance.findViewById(R.id.txtMunicipio);
        txtDataInfracao = instance.findViewById(R.id.txtDataInfracao);
        txtDataEntrada = instance.findViewById(R.id.txtDataEntrada);
        txtEnquadramento = instance.findViewById(R.id.txtEnquadramento);
        txtNome = instance.findViewById(R.id.txtNome);
        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnAvancar = instance.findViewById(R.id.btnAvancar);

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentContainer fc = ((FragmentContainer)getActivity());
                // Goes back one screen in the container, without passing anything back.
                fc.popPreviousFragment();
            }
        });

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avancar();
            }
        });
    }

    /**
     * Método responsável por avançar para o formulário de anexar as fotos
     **/
    private void avancar() {
        //Recuperando o container de fragments
        FragmentContainer fc = ((FragmentContainer) getActivity());
        //Obtendo o serviço do teclado virtual
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Inicial o objeto bundle
        Bundle bundle = new Bundle();
        //Adicioando o wr10VO
        bundle.putSerializable("WR10VO", wr10VO);
        //Criando o objeto que representa o formulário
        CadRecursosAnexarFragment cadRecursosAnexarFragment = new CadRecursosAnexarFragment();
        //Inserindo os valores no formulário
        cadRecursosAnexarFragment.setArguments(bundle);
        //Abrindo o formulário
        fc.pushFragment(cadRecursosAnexarFragment);
    }

    /**
     * Método responsável apenas por preencher os dados dos widgets da página
     **/
    @Override
    public void fillData() {

        txtPlaca.setText(wr10VO.getPlaca());

        String ait = wr10VO.getAit();
        // Spaces are removed. Unlike the PAE result screen, no hyphen is inserted.
        txtAit.setText(ait.replace(" ", ""));

        // Only the municipality is trimmed; the plate and name are shown as received.
        txtMunicipio.setText(wr10VO.getMunicipio().trim());

        // DtInf is read as yyyyMMdd and shown as dd/MM/yyyy. Fewer than 8 characters makes
        // substring throw.
        String year = wr10VO.getDtInf().substring(0, 4);
        String month = wr10VO.getDtInf().substring(4, 6);
        String day = wr10VO.getDtInf().substring(6, 8);

        txtDataInfracao.setText(String.format("%s/%s/%s", day, month, year));

        // The same yyyyMMdd layout is expected for dTent, and year, month and day are reused for
        // it.
        year = wr10VO.getdTent().substring(0, 4);
        month = wr10VO.getdTent().substring(4, 6);
        day = wr10VO.getdTent().substring(6, 8);

        txtDataEntrada.setText(String.format("%s/%s/%s", day, month, year));

        // The text is built as "(enq-dcEnq) description". For example enq "123", dcEnq "4" and
        // description "  X " give "(123-4) X". Only the description is trimmed.
        txtEnquadramento.setText(String.format("(%s-%s) %s", wr10VO.getEnq(), wr10VO.getDcEnq(), wr10VO.getDescEnq().trim()));

        txtNome.setText(wr10VO.getNome());
    }
}
