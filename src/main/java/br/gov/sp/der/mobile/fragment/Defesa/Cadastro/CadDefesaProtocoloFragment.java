/*
 * Shows the protocol number of a newly filed defence and lets the user either start a new request
 * or download the protocol PDF. onCreateView reads the WD10VO, WD11VO and WD03 objects from the
 * fragment arguments and creates the presenter; initViews then binds the views and reads wd11VO,
 * so it relies on those arguments having been read first. The download button calls the
 * presenter's getPDF directly when no storage permission is needed, and otherwise goes through the
 * runtime permission flow, which ends in onRequestPermissionsResult calling the same method. The
 * presenter reports back through showProgress and showError.
 */
package br.gov.sp.der.mobile.fragment.Defesa.Cadastro;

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

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaProtocoloContract;
import br.gov.sp.der.mobile.MVP.Presenter.Defesa.CadDefesaProtocoloPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WD03;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.model.WD11VO;
import br.gov.sp.der.mobile.util.AlertUtil;

public class CadDefesaProtocoloFragment extends BaseFragment implements CadDefesaProtocoloContract.view {
    TextView txtProtocolo;
    Button btnBaixarProtocolo, btnNovaSolicitacao;
    ProgressBar progressBar;
    CadDefesaProtocoloPresenter presenter;
    View instance;
    WD10VO wd10VO;
    WD11VO wd11VO;
    WD03 wd03;

    private  final  int PERMISSAO_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_defesa_protocolo, container, false);

        // The arguments must carry all three objects under these exact keys; if the WD11VO key is
        // missing, wd11VO stays null and initViews dereferences it.
        wd10VO = (WD10VO) getArguments().getSerializable("WD10VO");
        wd11VO = (WD11VO) getArguments().getSerializable("WD11VO");
        wd03 = (WD03) getArguments().getSerializable("WD03");

        presenter = new CadDefesaProtocoloPresenter(this);

        return instance;
    }

    @Override
    public void initViews() {
        txtProtocolo = instance.findViewById(R.id.txtProtocolo);
        btnBaixarProtocolo = instance.findViewById(R.id.btnBaixarProtocolo);
        btnNovaSolicitacao = instance.findViewById(R.id.btnNovaSolicitacao);
        progressBar = instance.findViewById(R.id.progressBar);

        // The label is built as year, dot, number: ano A and num N give "Protocolo Nº A.N".
        txtProtocolo.setText(String.format("Protocolo Nº %s.%s", wd11VO.getAnoOf(), wd11VO.getNumOf()));

        btnNovaSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must implement FragmentContainer, or this cast throws.
                FragmentContainer activityFragment = (FragmentContainer) getActivity();

                CadDefesaInicialFragment fragment = new CadDefesaInicialFragment();

                activityFragment.pushFragment(fragment);
            }
        });

        btnBaixarProtocolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainer activityFragment = (FragmentContainer) getActivity();
                int permissaoStatus = ContextCompat.checkSelfPermission((Context) activityFragment, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // From Android 10 (Q) on, the check is skipped and the PDF is requested straight
                // away, whatever the permission state; below Q the permission must already be
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || permissaoStatus == PackageManager.PERMISSION_GRANTED){
                    presenter.getPDF(wd10VO, wd11VO, wd03, getActivity());
                }else {
                    // This is true after an earlier refusal, so the user first sees an explanation
                    // whose OK button asks again; otherwise the system request is shown at once.
                    // Both paths use MEMORY_PERMISSION so that the answer reaches
                    // onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        confirmMessage((Context) activityFragment, "Aviso", "Para baixar o Protocolo é necessário conceder permissão para gravar o arquivo\n\nSe a permissão não for concedida o Protocolo não poderá ser baixado!");
                    }else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
                    }
                }
            }
        });
    }

    /**
     * Explains why the storage permission is needed; OK repeats the request with the same request
     * code, while Cancelar only closes the dialog and no download starts.
     */
    private void confirmMessage(Context context, String titulo, String mensagem){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(titulo);
        alertBuilder.setMessage(mensagem);
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
            }
        });
        alertBuilder.setNegativeButton("Cancelar", null);
        alertBuilder.show();
    }

    @Override
    public void showError(String title, String description) {
        AlertUtil.showAlert(getActivity(), title, description);
    }

    @Override
    public void showProgress(boolean visible) {
        // The download button stays disabled while the presenter works, so a second tap cannot
        // start another download; INVISIBLE keeps the bar's space in the layout.
        if(visible) {
            progressBar.setVisibility(View.VISIBLE);
            btnBaixarProtocolo.setEnabled(false);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            btnBaixarProtocolo.setEnabled(true);
        }
    }


    /**
     * This request code is used by both permission requests and matched in the callback below.
     */
    private static final int MEMORY_PERMISSION = 200;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MEMORY_PERMISSION:
                // An empty grantResults, as when the request is interrupted, is treated as a
                // refusal and shows the warning.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getPDF(wd10VO, wd11VO, wd03, getActivity());
                } else {
                    showError("Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                }
                break;
        }
    }
}
