/*
 * Shows the details of one infraction record, received as the "WD10VO" fragment argument, and lets
 * the user step back or move forward in the defense registration flow. onCreateView inflates the
 * layout, reads the record and creates the presenter. The view fields are bound only in initViews,
 * and fillData reads both those fields and the record, so initViews must run before fillData.
 * Advancing hands the same record, under the same key, to CadDefesaAnexarFragment, which is pushed
 * onto the host activity's fragment stack.
 */
package br.gov.sp.der.mobile.fragment.Defesa.Cadastro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaFormularioContract;
import br.gov.sp.der.mobile.MVP.Presenter.Defesa.CadDefesaFormularioPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.util.AlertUtil;

public class CadDefesaFormularioFragment extends BaseFragment implements CadDefesaFormularioContract.view{

    private static final int MEMORY_PERMISSION = 200;

    View instance;

    CadDefesaFormularioPresenter presenter;

    WD10VO wd10VO;

    TextView txtPlaca;
    TextView txtAit;
    TextView txtMunicipio;
    TextView txtDataInfracao;
    TextView txtDataEntrada;
    TextView txtEnquadramento;
    TextView txtNome;
    Button btnVoltar;
    Button btnAvancar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_defesa_formulario, container, false);
        // The arguments must be present and hold a serializable WD10VO under "WD10VO", as
        // CadDefesaPesquisaFragment.success puts it; with no arguments this call fails with a
        // NullPointerException.
        wd10VO =(WD10VO) getArguments().getSerializable("WD10VO");
        presenter = new CadDefesaFormularioPresenter(this);
        return instance;
    }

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
                // The host activity must implement FragmentContainer, otherwise this cast throws
                // ClassCastException.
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



    private void avancar(){

        FragmentContainer container =(FragmentContainer) getActivity();



        Bundle bundle = new Bundle();
        // Forwarding under the same key lets the next screen read the record the same way this one
        // does.
        bundle.putSerializable("WD10VO",wd10VO);

        CadDefesaAnexarFragment fragment = new CadDefesaAnexarFragment();

        fragment.setArguments(bundle);
        container.pushFragment(fragment);

    }





    @Override
    public void fillData() {
        txtPlaca.setText(wd10VO.getPlaca());
        // Every space is removed from the AIT before it is shown.
        txtAit.setText(wd10VO.getAit().replace(" ",""));
        txtMunicipio.setText(wd10VO.getMunicipio().trim());


        // Both dates are held as eight-digit yyyyMMdd strings and are reordered to dd/MM/yyyy, so
        // "YYYYMMDD" shows as "DD/MM/YYYY". A string shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        String ano = wd10VO.getDtInf().substring(0,4);
        String mes = wd10VO.getDtInf().substring(4,6);
        String dia= wd10VO.getDtInf().substring(6,8);


        txtDataInfracao.setText(String.format("%s/%s/%s",dia,mes,ano));

        ano = wd10VO.getdTent().substring(0,4);
        mes = wd10VO.getdTent().substring(4,6);
        dia = wd10VO.getdTent().substring(6,8);

        txtDataEntrada.setText(String.format("%s/%s/%s",dia,mes,ano));
        // Renders as "(enq-dcEnq) description", with whitespace trimmed from the description only.
        txtEnquadramento.setText(String.format("(%s-%s) %s",wd10VO.getEnq(),wd10VO.getDcEnq(),wd10VO.getDescEnq().trim()));
        txtNome.setText(wd10VO.getNome());
    }

    @Override
    public void showAlert(String title, String msg) {
        AlertUtil.showAlert(getActivity(), title, msg);
    }
}
