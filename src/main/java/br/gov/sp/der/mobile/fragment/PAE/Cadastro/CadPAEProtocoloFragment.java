/*
 * Final screen of the flow. It shows the protocol number from WP07VO and offers to download the
 * protocol PDF through presenter.getPdf or to start a new request. The three model objects come
 * from the fragment arguments in onCreateView and are passed unchanged to every getPdf call. From
 * Android 10 on the download starts at once. Below that it needs WRITE_EXTERNAL_STORAGE: a
 * rationale dialog is shown when the system asks for one, and a grant under MEMORY_PERMISSION
 * resumes the download in onRequestPermissionsResult.
 */
package br.gov.sp.der.mobile.fragment.PAE.Cadastro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEProtocoloContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.CadPAEProtocoloPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;
import br.gov.sp.der.mobile.model.WP09;
import br.gov.sp.der.mobile.util.AlertUtil;

public class CadPAEProtocoloFragment extends BaseFragment implements CadPAEProtocoloContract.view {
    View instance;
    TextView txtProtocolo;
    Button btnBaixarProtocolo, btnNovaSolicitacao;
    WP03VO wp03VO;
    WP07VO wp07VO;
    WP09 wp09;
    ProgressBar progressBar;
    CadPAEProtocoloPresenter protocoloPresenter;

    public CadPAEProtocoloFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_pae_protocolo, container, false);
        Bundle arguments = getArguments();
        // The keys must match those the previous screen put in the bundle; initViews dereferences
        // wp07VO, so that entry has to be present.
        wp03VO = (WP03VO) arguments.getSerializable("WP03VO");
        wp07VO = (WP07VO) arguments.getSerializable("WP07VO");
        wp09 = (WP09) arguments.getSerializable("WP09");
        protocoloPresenter = new CadPAEProtocoloPresenter(this);
        return instance;
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            // The download button stays disabled while the presenter is working, so a second tap
            // cannot start a parallel download.
            btnBaixarProtocolo.setEnabled(false);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            btnBaixarProtocolo.setEnabled(true);
        }
    }

    @Override
    public void showAlert(String title, String msg) {
        AlertUtil.showAlert(getActivity(), title, msg);
    }

    @Override
    public void initViews() {
        txtProtocolo = instance.findViewById(R.id.txtProtocolo);
        btnBaixarProtocolo = instance.findViewById(R.id.btnBaixarProtocolo);
        btnNovaSolicitacao = instance.findViewById(R.id.btnNovaSolicitacao);
        progressBar = instance.findViewById(R.id.progressBar);

        // The protocol is shown as anoOf and numOf joined by a dot after the "Protocolo Nº"
        // prefix.
        txtProtocolo.setText(String.format("Protocolo Nº %s.%s", wp07VO.getAnoOf(), wp07VO.getNumOf()));

        btnNovaSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
                // A fresh instance is pushed, so its checkbox starts unchecked and its download
                // flag starts false.
                fragmentContainer.pushFragment(new CadPAEInicialFragment());
            }
        });

        btnBaixarProtocolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainer fragmentContainer = (FragmentContainer) getActivity();
                Context context = ((Context) fragmentContainer);

                int statusPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                boolean validaAndroid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

                // This reduces to validaAndroid || granted: from Android 10 on, the permission
                // status read above is ignored.
                if (validaAndroid || (!validaAndroid && statusPermission == PackageManager.PERMISSION_GRANTED))
                    protocoloPresenter.getPdf(wp03VO, wp07VO, wp09, getActivity());

                else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The rationale branch is taken when the system reports that the user denied
                    // the permission before; the request waits for OK in the dialog.
                    confirmMessage(context, "Aviso", avisoConceder);
                } else
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
            }
        });
    }

    private void confirmMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK repeats the request under the same code; Cancelar only closes the dialog, and
                // no download happens.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
            }
        });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }


    private final int PERMISSAO_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * This code ties the requests made here to the single case handled in
     * onRequestPermissionsResult.
     */
    private static final int MEMORY_PERMISSION = 200;

    private final String avisoConceder = "Para baixar o Protocolo é necessário conceder permissão para gravar o arquivo\n\n" +
            "Se a permissão não for concedida o Protocolo não poderá ser baixado!";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MEMORY_PERMISSION:
                // An empty grantResults, from an interrupted request, goes to the alert branch
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissão concedida, baixa o protocolo
                    protocoloPresenter.getPdf(wp03VO, wp07VO, wp09, getActivity());
                } else {
                    // Permissão não concedida, mostrar mensagem ou tomar outra ação
                    showAlert("Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                }
                break;
        }
    }
}
