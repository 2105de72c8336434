package br.gov.sp.der.mobile.fragment.Indicacao.Cadastro;

import android.Manifest;
import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.fragment.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class CadIndCondInicialFragment extends BaseFragment {
    private View instance;
    private CheckBox cienteDasInformacoes;
    private ProgressBar progressBar;

    private Button btnAvancar;
    private IndicacaoListAdapter adapter;

    /**
     * Request codes that tell the storage and camera requests apart. The storage code has the same
     * value as the one on the download screen.
     */
    private final int PERMISSAO_WRITE_EXTERNAL_STORAGE = 1;
    private final int PERMISSAO_CAMERA = 2;

    private static final int PERMISSAO_WRITE_EXTERNAL_DOCUMENT = 200;

    /**
     * Texts shown when the user has refused a permission once but not blocked further prompts.
     */
    private final String avisoConcederGravarArquivo = "Para baixar o protocolo é necessário conceder permissão para gravar o arquivo\n\nSe a permissão não for concedida o protocolo não poderá ser baixado e consequentemente a indicação de condutor não poderá ser efetivada!";

    private final String avisoConcederCamera = "Para fotografar é necessário conceder permissão para uso da câmera\n\nSe a permissão não for concedida não será possível fotografar e consequentemente a indicação de condutor não poderá ser efetivada!";

    public CadIndCondInicialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        instance = inflater.inflate(R.layout.fragment_cad_ind_cond_inicial, container, false);

        // Atribuições
        cienteDasInformacoes = instance.findViewById(R.id.checkBoxCiente);
        progressBar = instance.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        btnAvancar = instance.findViewById(R.id.btnAvançar);
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMudarTela();
            }
        });

        // Both permissions are asked for as soon as the screen opens, before the user goes any
        // further. A request made while another is pending is denied unseen, so with storage to
        // ask for, the camera waits for that answer (onRequestPermissionsResult).
        concederPermissaoGravarArquivo();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            concederPermissaoCamera();
        }

        return instance;
    }

    private void baixarForm() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSAO_WRITE_EXTERNAL_DOCUMENT);
            }
        }
    }

    /**
     * Does nothing when the camera permission is already granted. Otherwise it requests it and, if
     * a rationale is due, shows the explanation, whose OK button requests it again.
     */
    private void concederPermissaoCamera() {

        FragmentContainer host = (FragmentContainer) getActivity();

        Context context = (Context) host;

        // Se a permissão CAMERA não tiver sido concedida ainda...
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // ...então abre uma requisição de solicitação de permissão
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSAO_CAMERA);

            // se não foi concedida a permissão anteriormente pois o botão de "Não permitir novamente" não foi habilitado pelo usuário
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                // Abre uma mensagem explicando porque necessita acessar a câmera.
                alertMessagePermissaoCamera(context, "Aviso", avisoConcederCamera);
            } else {
                // Abre uma requisição de solicitação de permissão
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSAO_CAMERA);
            }
        }
    }

    /**
     * Asks once for writing files: the explanation when a rationale is due, else the request,
     * answered in onRequestPermissionsResult. Unlike the download screen, there is no Android
     * version check here.
     */
    private void concederPermissaoGravarArquivo() {

        FragmentContainer host = (FragmentContainer) getActivity();

        Context context = (Context) host;

        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // se não foi concedida a permissão anteriormente pois o botão de "Não permitir novamente" não foi habilitado pelo usuário
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Abre uma mensagem explicando porque necessita acessar o armazenamento externo.
                alertMessagePermissaoGravarArquivo(context, "Aviso", avisoConcederGravarArquivo);
            } else {
                // Abre uma requisição de solicitação de permissão, answered in onRequestPermissionsResult
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSAO_WRITE_EXTERNAL_STORAGE);
            }

        }

    }

    /**
     * Moves on only when the "Ciente das informações" box is ticked. Otherwise it shows a warning
     * and stays on this screen.
     */
    private void actionMudarTela() {
        if (this.cienteDasInformacoes.isChecked()) {

            FragmentContainer host = (FragmentContainer) getActivity();

            Context context = (Context) host;


            // Hides the keyboard before switching screens so it does not stay open over the next
            // fragment.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(cienteDasInformacoes.getWindowToken(), 0);

            // The search screen starts with empty arguments, since no record has been chosen yet.
            Bundle args = new Bundle();

            CadIndCondPesquisaInfracaoFragment fragment = new CadIndCondPesquisaInfracaoFragment();
            fragment.setArguments(args);

            // Chama Fragment
            host.pushFragment(fragment);
        } else {
            String mensagem = "Por favor, leia com atenção e para prosseguir marque a caixa:\n\nCiente das informações.";
            alertMessage(getActivity(), "Aviso", mensagem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage prompt has been answered, so the camera can be asked for now.
        if (requestCode == PERMISSAO_WRITE_EXTERNAL_STORAGE) {
            concederPermissaoCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to this screen clears the box, so the user has to confirm again each time.
        cienteDasInformacoes.setChecked(false);
    }

    private void alertMessage(Context context, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    private void alertMessagePermissaoCamera(Context context, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Abre uma requisição de solicitação de permissão
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                PERMISSAO_CAMERA);
                    }
                });
        builder.show();
    }

    private void alertMessagePermissaoGravarArquivo(Context context, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Abre uma requisição de solicitação de permissão
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSAO_WRITE_EXTERNAL_STORAGE);
                    }
                });
        builder.show();
    }

    private void confirmMessage(Context context, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem).setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        builder.show();
    }

}
