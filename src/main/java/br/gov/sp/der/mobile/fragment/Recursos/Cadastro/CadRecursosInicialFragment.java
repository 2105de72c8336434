/*
 * Shows the guidance screen before a recurso is filed. On creation it checks camera and storage
 * access and explains each missing one in a dialog before asking for it. Cadastrar moves on only
 * once the ciente checkbox is ticked. While downloadClicked is false, it first offers to download
 * the request form through the presenter, which updates that flag through setDownloadClicked. The
 * next screen, CadRecursosPesquisaFragment, is pushed onto the FragmentContainer activity.
 * initView must run before any button press or onResume, since they use chkCiente.
 */
package br.gov.sp.der.mobile.fragment.Recursos.Cadastro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosInicialContract;
import br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro.CadRecursosInicialPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.util.AlertUtil;

/***
 *
 * Fragment para exibir as orientações para realizar um cadastro de um recurso
 *
 ***/
public class CadRecursosInicialFragment extends BaseFragment implements CadRecursosInicialContract.view {

    ///Privadas
    private static final int PERMISSAO_CAMERA = 100;
    /**
     * Storage uses two request codes. 200 is the request made on creation, and 300 is the one made
     * for the form download. onRequestPermissionsResult acts only on 300, so results for 200 and
     * for the camera's 100 cause no action.
     */
    private static final int PERMISSAO_WRITE_EXTERNAL_STORAGE = 200;
    private static final int PERMISSAO_WRITE_EXTERNAL_DOCUMENT = 300;

    CheckBox chkCiente;
    Button btnCadastrar;
    Button btnRequerimento;
    View instance;
    CadRecursosInicialPresenter cadRecursosInicialPresenter;
    /**
     * Starts false and changes only through setDownloadClicked. It lives as long as this fragment
     * instance and is not reset in onResume.
     */
    boolean downloadClicked = false;

    /**
     * Método executado ao iniciar o fragment e declara o presenter
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created before the permission checks, so it exists even while their
        // dialogs are open.
        instance = inflater.inflate(R.layout.fragment_cad_recursos_inicial, container, false);
        cadRecursosInicialPresenter = new CadRecursosInicialPresenter(this);

        //Chamando o pedido de permissssoes
        getPermissionCamera();
        // Both checks run in turn. When camera and storage are both missing, two dialogs open one
        // over the other.
        getPermissionMemory();

        return instance;
    }

    /**
     * Método que verifica a permissão da camera, caso esteja desativada chama o método que pedirá a permissão ao usuário
     */
    private void getPermissionCamera() {
        // Runtime permission checks apply only from API 23 (M). Older versions skip the dialog
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {

                //Alerta do funcionamento
                new AlertDialog.Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage(
                                "Para fotografar é necessário conceder permissão para uso da câmera\n\n" +
                                        "Se a permissão não for concedida não será possível fotografar e consequentemente a defesa não poderá ser enviada!"
                        )
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The system request is made only from Ok. Closing the dialog
                                // another way, such as with back, leaves the permission
                                // unrequested.
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSAO_CAMERA);
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Método que verifica a permissão da memória interna, caso esteja desativada chama o método que pedirá a permissão ao usuário
     */
    private void getPermissionMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Mirrors getPermissionCamera for storage, using request code 200.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {

                //Alerta do funcionamento
                new AlertDialog.Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage(
                                "Para fotografar é necessário conceder permissão para uso da câmera\n\n" +
                                        "Se a permissão não for concedida não será possível fotografar e consequentemente a defesa não poderá ser enviada!"
                        )
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The result comes back under 200, which
                                // onRequestPermissionsResult does not handle.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSAO_WRITE_EXTERNAL_STORAGE);
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Método responsável para ir para a tela seguinte
     */
    private void nextStep() {
        /**
         * Verificando se o usuário está ciente das informações
         */
        if (!chkCiente.isChecked()) {
            // Without the tick, only the alert is shown and nothing navigates.
            AlertUtil.showAlert(getActivity(),"Aviso", "Por favor, leia com atenção e para prosseguir marque a caixa:\nCiente das informações.");
        } else {
            // If the form has not been downloaded, the user is asked first. Once downloadClicked
            // is true, navigation is immediate.
            if (!downloadClicked) {
                new AlertDialog
                        .Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage("Necessário efetuar o download do requerimento e preenchê-lo.\nDeseja efetuar o download?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // This path only starts the download. The user must press
                                // Cadastrar again to move on.
                                getRequerimento();
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining the download still proceeds to the next screen.
                                next();
                            }
                        })
                        .create()
                        .show();
            } else {
                next();
            }
        }
    }

    /**
     * Método para abrir a tela que fará a pesquisa do recurso
     */
    private void next() {
        // The hosting activity must implement FragmentContainer, or this cast fails.
        FragmentContainer fc = ((FragmentContainer) getActivity());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The checkbox's window token is used to hide any open keyboard before the screen changes.
        imm.hideSoftInputFromWindow(chkCiente.getWindowToken(), 0);

        // The bundle is empty. The next screen receives no data from this one.
        Bundle bundle = new Bundle();
        CadRecursosPesquisaFragment recursosPesquisaFragment = new CadRecursosPesquisaFragment();
        recursosPesquisaFragment.setArguments(bundle);
        fc.pushFragment(recursosPesquisaFragment);
    }

    //Iniciando os widgets
    @Override
    public void initView() {
        chkCiente = instance.findViewById(R.id.chkCiente);
        btnCadastrar = instance.findViewById(R.id.btnCadastrar);
        btnRequerimento = instance.findViewById(R.id.btnRequerimento);

        // Routes through nextStep so the checkbox and download rules apply.
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep();
            }
        });

        // Starts the download directly, without the checkbox requirement.
        btnRequerimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRequerimento();
            }
        });
    }

    /**
     * Método para efetuar o download e abrir o formulário de requerimento
     */
    private void getRequerimento() {
        // On API 23+ with storage denied, the download waits for onRequestPermissionsResult under
        // code 300. Otherwise the presenter is asked for the PDF right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSAO_WRITE_EXTERNAL_DOCUMENT);
            } else
                cadRecursosInicialPresenter.getPDF(getActivity());

        } else {
            cadRecursosInicialPresenter.getPDF(getActivity());
        }
    }

    /**
     * Método invocado quando é necessário exibir um Alerta na tela
     * @param title Título da messagem que será exibida
     * @param message Messagem que será exibida
     */
    @Override
    public void showAlert(String title, String message) {
        // Wraps AlertUtil so the contract can show alerts with any title.
        AlertUtil.showAlert(getActivity(),title,message);
    }

    @Override
    public void setDownloadClicked(boolean isClicked) {
        // Called through the contract. It decides whether nextStep asks about the download again.
        downloadClicked = isClicked;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tick is cleared on every resume, so returning from later screens requires ticking
        // again.
        chkCiente.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the download request (300) is acted on here.
        switch (requestCode) {
            case PERMISSAO_WRITE_EXTERNAL_DOCUMENT:

                // An empty grantResults counts as denial and shows the warning instead of
                // downloading.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    cadRecursosInicialPresenter.getPDF(getActivity());
                else
                    showAlert("Aviso","É necessário conceder a permissão para poder abrir o formulário de requerimento.");

                // The break ends the case after either branch.
                break;
        }
    }
}
