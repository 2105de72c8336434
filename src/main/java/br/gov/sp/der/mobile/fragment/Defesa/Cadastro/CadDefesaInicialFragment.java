/*
 * Runs the opening screen of defense registration. It shows the legal text from an HTML string
 * resource, requires the acknowledgment checkbox to be ticked, offers to save the bundled PDF
 * request form to Downloads, and then moves on to CadDefesaPesquisaFragment. On creation it
 * explains and then asks for camera and external storage permissions. The downloadClicked flag is
 * set only after a successful copy, and it decides whether advancing first offers the form. On
 * Android 9 and earlier, saving needs write permission, and the answer returns through
 * onRequestPermissionsResult under request code 300.
 */
package br.gov.sp.der.mobile.fragment.Defesa.Cadastro;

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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaInicialContract;
import br.gov.sp.der.mobile.MVP.Presenter.Defesa.CadDefesaInicialPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.util.AlertUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CadDefesaInicialFragment extends BaseFragment implements CadDefesaInicialContract.view {

    /**
     * These request codes tell permission results apart. onRequestPermissionsResult acts only on
     * PERMISSAO_WRITE_EXTERNAL_DOCUMENT, so results for the other two codes bring no further
     * action.
     */
    private static final int PERMISSAO_CAMERA = 100;
    private static final int PERMISSAO_WRITE_EXTERNAL_STORAGE = 200;
    private static final int PERMISSAO_WRITE_EXTERNAL_DOCUMENT = 300;

    View instance;
    CadDefesaInicialPresenter presenter;

    TextView txtDefesaLegislacao;
    CheckBox chkCiente;
    Button btnCadastrar;
    Button btnRequerimento;

    /**
     * Stays false until savePdfToDownloads completes a full copy. A failed save leaves it false,
     * so the form is offered again the next time the user advances.
     */
    boolean downloadClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_cad_defesa_inicial, container, false);
        presenter =new CadDefesaInicialPresenter(this);

        // Each helper shows its dialog only on Android 6 and later, and only while that permission
        // is denied. If both are denied, two dialogs open one after the other.
        getPermissionCamera();
        getPermissionMemory();

        return instance;
    }

    /**
     * Takes one of three branches. An unticked box shows a warning and stops. A ticked box with no
     * saved form asks first: "Sim" starts the save but does not advance, so the user presses again
     * and, after a successful save, goes straight on, while "Não" advances without the form. A
     * ticked box after a successful save advances at once.
     */
    private void nextStep(){
        if(!chkCiente.isChecked()){

            AlertUtil.showAlert(getActivity(), "Aviso","Por favor, leia com atenção e para prosseguir marque a caixa:\nCiente das informações.");

        }else if(!downloadClicked){
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Aviso")
                    .setMessage("Necessário efetuar o download do requerimento e preenchê-lo.\nDeseja efetuar o download?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getRequerimento();

                        }
                    })
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            next();
                        }
                    }).create().show();

        }else{
            next();
        }


    }

    private void next(){
        FragmentContainer container =(FragmentContainer) getActivity();

        // The keyboard is hidden using the checkbox's window token, so it does not stay open over
        // the next screen.
        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(chkCiente.getWindowToken(),0);

        // The search screen is pushed with an empty argument bundle.
        Bundle bundle = new Bundle();
        CadDefesaPesquisaFragment cadDefesaPesquisaFragment = new CadDefesaPesquisaFragment();
        cadDefesaPesquisaFragment.setArguments(bundle);
        container.pushFragment(cadDefesaPesquisaFragment);

    }


    private void getPermissionCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                // The system request is sent only after the user taps "Ok" on this explanation.
                // Because requestPermissions is the fragment's own method, the result returns to
                // this fragment.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage("Para fotografar é necessário conceder permissão para uso da câmera\n\nSe a permissão não for concedida não será possível fotografar e consequentemente a defesa não poderá ser enviada!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSAO_CAMERA);

                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    private void getPermissionMemory(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Aviso")
                        .setMessage("Para salvar arquivos é necessário conceder permissão para armazenamento externo.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSAO_WRITE_EXTERNAL_STORAGE);

                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * On Android 10 and later the file goes through MediaStore, and no permission check is made
     * here. On earlier versions a missing WRITE_EXTERNAL_STORAGE grant triggers a request with
     * code 300, and the save then happens only in onRequestPermissionsResult once the permission
     * is granted.
     */
    private void getRequerimento() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            savePdfToDownloads();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSAO_WRITE_EXTERNAL_DOCUMENT);
            } else {
               savePdfToDownloads();
            }
        }
    }

    private void savePdfToDownloads() {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // Opens the PDF bundled in the app's assets. A missing asset throws IOException, which
            // reaches the error alert below.
            inputStream = getActivity().getAssets().open("form_defesa.pdf");

            // From Android 10 on, the file goes to Downloads through MediaStore
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "form_defesa.pdf");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // A null Uri means MediaStore created no entry. It is turned into an IOException
                // so that it takes the same error path as a failed write.
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore gave no Uri for form_defesa.pdf");
                }
                outputStream = resolver.openOutputStream(uri);
            } else {
                // The older path writes straight into the public Downloads folder.
                // FileOutputStream truncates any existing file of that name, so a repeated save
                // replaces the earlier file.
                File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "form_defesa.pdf");
                outputStream = new FileOutputStream(pdfFile);
            }

            // The asset is copied in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Reached only when the whole copy finished without an IOException. The form is then
            // saved, so advancing no longer offers it.
            AlertUtil.showAlert(getActivity(), "Sucesso", "O arquivo PDF foi salvo na pasta Downloads.");
            setDownloadClicked(true);

        } catch (IOException e) {
            // On any IOException the user gets an error alert and downloadClicked keeps its
            // previous value.
            e.printStackTrace();
            AlertUtil.showAlert(getActivity(), "Erro", "Falha ao salvar o PDF.");
        } finally {
            // Both streams are closed here whether the copy succeeded or failed. A null check
            // covers streams that were never opened.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSAO_WRITE_EXTERNAL_DOCUMENT:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    savePdfToDownloads();
                } else {
                    showAlert("Aviso", "É necessário conceder a permissão para poder salvar o PDF.");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The box is unticked every time the fragment resumes, including on return from the search
        // screen, so the user has to acknowledge the text again before advancing.
        chkCiente.setChecked(false);
    }

    @Override
    public void initView() {
        txtDefesaLegislacao = instance.findViewById(R.id.txtDefesaLegislacao);
        chkCiente = instance.findViewById(R.id.chkCiente);

        btnCadastrar = instance.findViewById(R.id.btnCadastrar);

        btnRequerimento = instance.findViewById(R.id.btnRequerimento);

        btnCadastrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nextStep();

            }
        });


        btnRequerimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRequerimento();

            }
        });


        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from Android 7, so
        // older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDefesaLegislacao.setText(Html.fromHtml(getString(R.string.defesa_txt_html), Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDefesaLegislacao.setText(Html.fromHtml(getString(R.string.defesa_txt_html)));
        }
    }



    @Override
    public void showAlert(String title, String msg) {
        AlertUtil.showAlert(getActivity(), title, msg);
    }

    @Override
    public void setDownloadClicked(boolean downloadClicked) {
        this.downloadClicked = downloadClicked;
    }
}
