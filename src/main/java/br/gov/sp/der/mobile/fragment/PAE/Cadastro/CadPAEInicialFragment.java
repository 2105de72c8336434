/*
 * Runs the opening screen of the registration flow. On creation it asks for camera and
 * external-storage permission. Before moving on it requires the acknowledgement checkbox, and it
 * offers to copy the bundled form PDF into the device Downloads folder. The downloadClicked flag
 * links these steps: once a copy succeeds, advancing skips the download prompt and pushes
 * CadPAEPesquisaFragment directly. The copy goes through MediaStore on Android 10 and later and
 * through a direct file below that; on Android 6 to 9 a denied permission defers the copy to
 * onRequestPermissionsResult.
 */
package br.gov.sp.der.mobile.fragment.PAE.Cadastro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEInicialContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.CadPAEInicialPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.util.AlertUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CadPAEInicialFragment extends BaseFragment implements CadPAEInicialContract.view {
    View instance;
    Button btnCadastrar, btnRequerimento;
    TextView txtDocumentosNecessarios;
    CheckBox chkCiente;
    CadPAEInicialPresenter paeInicialPresenter;
    /**
     * Starts false in every new instance and turns true only after savePdfToDownloads copies the
     * whole asset (or through setDownloadClicked), so the protocol screen's "new request" button
     * gets a fresh prompt.
     */
    boolean downloadClicked = false;
    /**
     * Of these request codes only PERMISSAO_WRITE_EXTERNAL_DOCUMENT is acted on in
     * onRequestPermissionsResult; the camera and storage requests made at creation get no
     * follow-up here.
     */
    private final static int PERMISSAO_CAMERA = 100;
    private static final int PERMISSAO_WRITE_EXTERNAL_STORAGE = 200;
    private static final int PERMISSAO_WRITE_EXTERNAL_DOCUMENT = 300;

    public CadPAEInicialFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because initView looks up every widget through it, so initView
        // can only run after this method.
        instance = inflater.inflate(R.layout.fragment_cad_pae_inicial, container, false);
        paeInicialPresenter = new CadPAEInicialPresenter(this);

        // When both permissions are denied, both explanation dialogs are created here, and each
        // asks the system only when its Ok button is pressed.
        getPermissionCamera();
        getPermissionMemory();

        return instance;
    }

    private void nextStep() {
        // The checkbox gate comes first, so neither the download prompt nor navigation happens
        // until the user ticks it.
        if (!chkCiente.isChecked()) {
            AlertUtil.showAlert(getActivity(), "Aviso",
                    "Por favor, leia com atenção e para prosseguir marque a caixa:\nCiente das informações.");
        } else {
            // Answering "Não" proceeds without setting the flag, so the prompt appears again on
            // the next attempt; "Sim" only starts the save and does not navigate.
            if (!downloadClicked) {
                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage("Necessário efetuar o download do requerimento e preenchê-lo.\n" +
                                "Deseja efetuar o download?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ação para a opção "Sim"
                                getRequerimento();
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ação para a opção "Não"
                                next();
                            }
                        })
                        .create()
                        .show();

            } else {
                // O botão já foi clicado anteriormente
                next();
            }
        }
    }

    private void next() {
        // The cast requires the host activity to implement FragmentContainer, otherwise it throws
        // ClassCastException.
        FragmentContainer fragmentContainer = (FragmentContainer) getActivity();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(chkCiente.getWindowToken(), 0);

        // The bundle is empty but must not be null, because CadPAEPesquisaFragment reads
        // getArguments().getSerializable; it then finds no WP03VO and leaves its fields blank.
        Bundle arguments = new Bundle();

        CadPAEPesquisaFragment paePesquisaFragment = new CadPAEPesquisaFragment();
        paePesquisaFragment.setArguments(arguments);
        fragmentContainer.pushFragment(paePesquisaFragment);
    }

    private void getPermissionCamera() {
        // Runtime permissions only exist from API 23; below that they are granted at install and
        // nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The explanation dialog appears only while the permission is denied, and the actual
            // request waits for the user's Ok.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                // Aqui alerta explicando o porquê precisamos da permissão
                // Explica para o usuário, pois caso o usuário tenha negado
                // ele não será inquerido novamente
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage("Para fotografar é necessário conceder permissão para uso da câmera." + "\n\n" +
                                "Se a permissão não for concedida, não será possível fotografar e a defesa não poderá ser enviada!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CadPAEInicialFragment.this.requestPermissions(
                                        new String[]{
                                                Manifest.permission.CAMERA},
                                        PERMISSAO_CAMERA);
                            }
                        });
                builder.create().show();
            }
        }
    }

    private void getPermissionMemory() {
        // The upper bound matches getRequerimento, which saves through MediaStore from Android 10
        // on and does not check this permission there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // Aqui alerta explicando o porquê precisamos da permissão
                // Explica para o usuário, pois caso o usuário tenha negado
                // ele não será inquerido novamente
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage("Para salvar arquivos é necessário conceder permissão para armazenamento externo.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CadPAEInicialFragment.this.requestPermissions(
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSAO_WRITE_EXTERNAL_STORAGE);
                            }
                        });
                builder.create().show();
            }
        }
    }

    private void getRequerimento() {
        // On Android 6 to 9 with storage denied, nothing is saved now; the copy resumes in
        // onRequestPermissionsResult under code 300 if the user grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 ou superior, usar MediaStore
            savePdfToDownloads();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Verificar permissões em versões mais antigas
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSAO_WRITE_EXTERNAL_DOCUMENT);
            } else {
                // Permissão concedida, salvar o PDF
                savePdfToDownloads();
            }
        } else {
            // Dispositivos com API anterior ao Android 6.0
            savePdfToDownloads();
        }
    }

    /**
     * Método que trata o arquivo assets/form_pae.pdf para salvar em Downloads
     */
    private void savePdfToDownloads() {
        // The same name serves as the asset path to read and as the file name written in
        // Downloads.
        String fileName = "form_pae.pdf";
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {

            // Abrir o arquivo no diretório assets
            inputStream = getActivity().getAssets().open(fileName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Usar MediaStore para salvar o arquivo em Downloads (Android 10 ou superior)
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // A null Uri is turned into an IOException so that it reaches the same error alert
                // as any other failure.
                Uri pdfUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                if (pdfUri == null) {
                    throw new IOException("MediaStore gave no Uri for " + fileName);
                }
                outputStream = resolver.openOutputStream(pdfUri);
            } else {
                // Em versões abaixo do Android 10, salvar diretamente no diretório Downloads
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadsDir, fileName);
                // FileOutputStream truncates an existing form_pae.pdf in Downloads and replaces
                // its contents.
                outputStream = new FileOutputStream(file);
            }

            // Ler do InputStream e escrever no OutputStream
            byte[] buffer = new byte[1024];
            int length;
            // The copy goes in 1024-byte chunks until read returns -1 at end of stream; for
            // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Mostra uma mensagem de sucesso
            AlertUtil.showAlert(getActivity(), "Sucesso", "O arquivo PDF foi salvo na pasta Downloads.");
            // The form is saved, so advancing no longer offers it
            setDownloadClicked(true);
        } catch (IOException e) {
            // Failures to open the asset, to insert or open the MediaStore entry, and to write all
            // land here.
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), "Erro", "Falha ao salvar o PDF.");
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                // Closing the output stream flushes the copied bytes to the file or MediaStore
                // entry.
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSAO_WRITE_EXTERNAL_DOCUMENT) {
            // grantResults can be empty when the request is interrupted, which is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissão concedida, salvar o PDF
                savePdfToDownloads();
            } else {
                // Permissão negada, mostrar mensagem informativa
                showAlert("Aviso", "É necessário conceder a permissão para salvar o PDF.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unchecking on every resume means that coming back from the search screen requires
        // ticking the checkbox again.
        chkCiente.setChecked(false);
    }

    @Override
    public void initView() {
        txtDocumentosNecessarios = instance.findViewById(R.id.txtDocumentosNecessarios);
        chkCiente = instance.findViewById(R.id.chkCiente);
        btnCadastrar = instance.findViewById(R.id.btnCadastrar);
        btnRequerimento = instance.findViewById(R.id.btnRequerimento);

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

        // This button saves the form without checking the checkbox, so a download can set the flag
        // before the user advances.
        btnRequerimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequerimento();
            }
        });
    }

    @Override
    public void showAlert(String title, String msg) {
        AlertUtil.showAlert(getActivity(), title, msg);
    }

    @Override
    public void setDownloadClicked(boolean downloadClicked) {
        // Also part of the contract's view, so the presenter can set the flag as well.
        this.downloadClicked = downloadClicked;
    }
}
