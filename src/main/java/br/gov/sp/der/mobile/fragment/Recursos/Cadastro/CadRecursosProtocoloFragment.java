/*
 * Final step of the appeal registration: shows the protocol number received in the
 * "RECURSO_PROTOCOLO" argument and lets the user download its PDF or start a new request. The
 * download goes through the presenter's getPDF. On Android M and later it first checks write
 * access to external storage; if access is denied, it requests it and continues in
 * onRequestPermissionsResult under the request code MEMORY_PERMISSION. While a request runs,
 * showProgress disables the download button so repeated taps cannot start another download.
 */
package br.gov.sp.der.mobile.fragment.Recursos.Cadastro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosProtocoloContract;
import br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro.CadRecursosProtocoloPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.RecursoProtocolo;
import br.gov.sp.der.mobile.util.AlertUtil;

public class CadRecursosProtocoloFragment extends BaseFragment implements CadRecursosProtocoloContract.view {

    View instance;

    TextView txtProtocolo;
    Button btnBaixarProtocolo;
    Button btnNovaSolicitacao;
    ProgressBar progressBar;

    CadRecursosProtocoloPresenter presenter;

    RecursoProtocolo recursoProtocolo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_recursos_protocolo, container, false);
        // The fragment must be created with this argument set, because initViews dereferences the
        // value without a null check.
        recursoProtocolo = (RecursoProtocolo) getArguments().getSerializable("RECURSO_PROTOCOLO");
        presenter = new CadRecursosProtocoloPresenter(this);
        return instance;
    }

    @Override
    public void showProgress(boolean visible) {
        if(visible){
            progressBar.setVisibility(View.VISIBLE);
            btnBaixarProtocolo.setEnabled(false);
        }else{
            progressBar.setVisibility(View.INVISIBLE);
            btnBaixarProtocolo.setEnabled(true);
        }
    }

    @Override
    public void showAlert(String title, String message) {
        AlertUtil.showAlert(getActivity(), title, message);
    }

    @Override
    public void initViews() {
        txtProtocolo = instance.findViewById(R.id.txtProtocolo);
        btnBaixarProtocolo = instance.findViewById(R.id.btnBaixarProtocolo);
        btnNovaSolicitacao = instance.findViewById(R.id.btnNovaSolicitacao);

        progressBar = instance.findViewById(R.id.progressBar);

        // Built as "Protocolo Nº <ano>.<número>": getProtocolo holds the year (4) and the number.
        txtProtocolo.setText(String.format("Protocolo Nº %s.%s", recursoProtocolo.getProtocolo().substring(0, 4), recursoProtocolo.getProtocolo().substring(4)));

        btnNovaSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentContainer) getActivity()).pushFragment(new CadRecursosInicialFragment());
            }
        });

        btnBaixarProtocolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Android M, storage permission is granted at install time, so the PDF is
                // requested straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Verificar permissão para escrita de arquivo
                    int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writePermission == PackageManager.PERMISSION_DENIED) {
                        // The fragment's own requestPermissions is used so the answer is delivered
                        // to this fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
                    } else {
                        presenter.getPDF(recursoProtocolo, getActivity());
                    }
                } else {
                    presenter.getPDF(recursoProtocolo, getActivity());
                }
            }
        });
    }

    /**
     * This request code ties the permission request above to its result handler; the handler
     * ignores any other code.
     */
    private static final int MEMORY_PERMISSION = 200;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MEMORY_PERMISSION: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // refusal and shows the warning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getPDF(recursoProtocolo, getActivity());
                } else {
                    showAlert("Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                }
            }
        }
    }

}
