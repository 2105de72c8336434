/*
 * Shows the infraction and indicated-driver data passed in as two serialized objects, and lets the
 * user download a driver-indication form as a PDF, go back, or move on to the attach-form screen.
 * A download starts at actionBaixarFormulario, which on Android versions before Q first secures
 * write-storage permission, coming back through onRequestPermissionsResult once it is granted. It
 * then runs BaixarFormularioWorker, which builds an IndicacaoCondutorFormTO from thirteen
 * positional strings, fetches the PDF bytes through RestService, saves them to a Downloads folder
 * and opens them in a PDF viewer. The worker shares the progress bar and the three buttons with
 * the fragment and locks them while a download runs.
 */
package br.gov.sp.der.mobile.fragment.Indicacao.Cadastro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.IndicacaoCondutorFormTO;
import br.gov.sp.der.mobile.model.JsonRespMF;
import br.gov.sp.der.mobile.model.MFLI11VO;
import br.gov.sp.der.mobile.model.MFLI13VO;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A simple {@link Fragment} subclass.
 */
public class CadIndCondBaixarFormFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView; the view lookups and the return value all use this same
     * layout.
     */
    private View instance;
    private ProgressBar progressBar;
    private Button btnVoltar, btnBaixarForm, btnAvancar;

    /**
     * Infraction data received in the arguments; it supplies the plate, the AIT and the other
     * infraction fields of the form, and is forwarded to the next screens.
     */
    private MFLI11VO mFLI11VO;
    /**
     * Indicated-driver data received in the arguments; it supplies the name, CNH, CPF and RG
     * fields.
     */
    private MFLI13VO mFLI13VO;

    private TextView viewPlaca, viewAit, viewNome, viewCnh;

    /**
     * Explanation shown by confirmMessage when Android reports that a rationale is due for the
     * storage permission.
     */
    private final String avisoConceder = "Para baixar o formulário é necessário conceder permissão para gravar o arquivo\n\nSe a permissão não for concedida o formulário não poderá ser baixado!";
    /**
     * Request code used by both storage requests in this class and matched in
     * onRequestPermissionsResult; answers with any other code are ignored.
     */
    private final int PERMISSAO_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Holds the most recently started download; a new worker is created on each press, since an
     * AsyncTask can run only once.
     */
    private BaixarFormularioWorker task;

    public CadIndCondBaixarFormFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        instance = inflater.inflate(R.layout.fragment_cad_ind_cond_baixar_form, container, false);

        Context context = getActivity();

        Bundle bundle = getArguments();
        // Both keys must be present in the arguments, because the labels below read from these
        // objects right away.
        mFLI11VO = (MFLI11VO) bundle.getSerializable("mFLI11VO");
        mFLI13VO = (MFLI13VO) bundle.getSerializable("mFLI13VO");

        //Atribuição do compartilhamento de dados... referente ao instance / instanciamento
        progressBar = instance.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        viewPlaca = instance.findViewById(R.id.lblPlaca);
        // Plate and AIT are shown through the same MyStringUtil formatters that the worker applies
        // when filling the form.
        viewPlaca.setText(MyStringUtil.formatarPlaca(mFLI11VO.getResponsePlaca()));
        viewAit = instance.findViewById(R.id.lblAit);
        viewAit.setText(MyStringUtil.formatarAit(mFLI11VO.getResponseAiip()));
        viewNome = instance.findViewById(R.id.lblNome);
        viewNome.setText(mFLI13VO.getResponseNome());
        viewCnh = instance.findViewById(R.id.lblCnh);
        viewCnh.setText(mFLI13VO.getResponseCnh());

        btnBaixarForm = instance.findViewById(R.id.btnBaixarForm);
        btnBaixarForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBaixarFormulario();
            }
        });

        btnVoltar = instance.findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back goes through the activity's back handling rather than pushing a new screen.
                getActivity().onBackPressed();
            }
        });

        btnAvancar = instance.findViewById(R.id.btnAvancar);
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionAvancar();
            }
        });

        return instance;
    }

    /**
     * Shows the progress bar and pushes the driver search screen, handing over only the infraction
     * data.
     */
    private void actionVoltar() {

        progressBar.setVisibility(View.VISIBLE);

        FragmentContainer host = (FragmentContainer) getActivity();

        Bundle bundle = new Bundle();
        bundle.putSerializable("mFLI11VO", mFLI11VO);

        CadIndCondPesquisaCondutorFragment fragment = new CadIndCondPesquisaCondutorFragment();
        fragment.setArguments(bundle);

        // Chama Fragment
        host.pushFragment(fragment);
    }

    /**
     * Shows the progress bar and pushes the attach-form screen, handing over both data objects so
     * the next step has the infraction and the driver.
     */
    private void actionAvancar() {


        progressBar.setVisibility(View.VISIBLE);

        FragmentContainer host = (FragmentContainer) getActivity();

        Bundle bundle = new Bundle();
        bundle.putSerializable("mFLI11VO", mFLI11VO);
        bundle.putSerializable("mFLI13VO", mFLI13VO);

        CadIndCondAnexarFormFragment fragment = new CadIndCondAnexarFormFragment();
        fragment.setArguments(bundle);

        // Chama Fragment
        host.pushFragment(fragment);

    }

    /**
     * On Android before Q without storage permission, it shows the explanation dialog or asks
     * directly, and the download starts later from the permission answer. Otherwise (Q or later,
     * or permission already held) it starts the worker straight away.
     */
    private void actionBaixarFormulario() {
        FragmentContainer host = (FragmentContainer) getActivity();

        Context context = (Context) host;

        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From Q on the file goes to the app's own external folder, so the permission check is
        // skipped there.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (permissionCheck != PackageManager.PERMISSION_GRANTED)) {

            // se não foi concedida a permissão anteriormente pois o botão de "Não permitir novamente" não foi habilitado pelo usuário
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Abre uma mensagem explicando porque necessita acessar o armazenamento externo.
                confirmMessage(context, "Aviso", avisoConceder);
            } else {
                // Abre uma requisição de solicitação de permissão; the fragment's own request
                // brings the answer back to its onRequestPermissionsResult
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSAO_WRITE_EXTERNAL_STORAGE);
            }
            // Chama AsyncTask
        } else {// se a permisão já foi concedida anteriormente
            task = new BaixarFormularioWorker();
            // The order of these thirteen values is the param index order read in doInBackground
            // (0 is the AIT, 12 the owner name); changing one side without the other fills the
            // wrong form fields.
            task.execute(mFLI11VO.getResponseAiip(),
                    mFLI11VO.getResponsePlaca(),
                    mFLI11VO.getResponseMun(),
                    mFLI11VO.getResponseDtLim(),
                    mFLI11VO.getResponseDtPost(),
                    mFLI11VO.getResponseUf(),
                    mFLI13VO.getResponseNome(),
                    mFLI13VO.getResponseCnh(),
                    mFLI13VO.getResponseUfCnh(),
                    mFLI13VO.getResponseCpf(),
                    mFLI13VO.getResponseRg(),
                    mFLI13VO.getResponseUfRg(),
                    mFLI11VO.getResponseNomeProprietario());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSAO_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array counts as a refusal. On a grant, calling
                // actionBaixarFormulario again now passes the permission check and starts the
                // worker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Chama Baixar Formulário
                    actionBaixarFormulario();
                } else {
                    alertMessage(getActivity(), "Permissão", "A permissão de armazenamento é necessária para baixar o formulário.");
                }
            }
        }
    }

    /**
     * Plain notice whose OK button has no listener, so it only closes the dialog.
     */
    private void alertMessage(Context context, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * OK asks for the storage permission through the fragment, so the answer returns to
     * onRequestPermissionsResult; Cancel only closes, and nothing is downloaded.
     */
    private void confirmMessage(Context context, String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Abre uma requisição de solicitação de permissão
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSAO_WRITE_EXTERNAL_STORAGE);
                    }
                });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    /**
     * Reorders an eight-character yyyyMMdd string into dd/MM/yyyy: "12345678" becomes
     * "78/56/1234". Everything after the sixth character is kept as the first part, and a string
     * shorter than six characters throws StringIndexOutOfBoundsException.
     */
    private String formatarData(String parametro){
        return parametro.substring(6) + "/" + parametro.substring(4,6) + "/" + parametro.substring(0,4);
    }

    /**
     * Runs the download off the main thread. doInBackground returns true only when the PDF was
     * saved and a viewer opened; in the other cases msg holds the text that onPostExecute shows.
     */
    class BaixarFormularioWorker extends AsyncTask<String, Void, Boolean> {
        JsonRespMF json = null;
        /**
         * Error text for onPostExecute; it stays empty on success.
         */
        String msg = "";

        @Override
        protected void onPreExecute() {
            // Locking all three buttons keeps the user from starting a second download or leaving
            // the screen while one runs.
            progressBar.setVisibility(View.VISIBLE);
            btnBaixarForm.setEnabled(false);
            btnAvancar.setEnabled(false);
            btnVoltar.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            Boolean ok = false;

            FragmentContainer host = (FragmentContainer) getActivity();

            Context context = (Context) host;

            IndicacaoCondutorFormTO form = new IndicacaoCondutorFormTO();

            // Dates arrive as yyyyMMdd and go into the form as dd/MM/yyyy.
            String dataLimite = formatarData(param[3]);

            String dataPostagem = formatarData(param[4]);

            form.setAit(MyStringUtil.formatarAit(param[0]));
            form.setPlaca(MyStringUtil.formatarPlaca(param[1]));
            form.setMunicipioInfracao(param[2]);
            form.setDataLimite(dataLimite);
            form.setDataPostagem(dataPostagem);
            form.setUfInfracao(param[5]);
            form.setNomeCondutorIndicado(param[6]);
            form.setCnhPpd(MyStringUtil.prePad(param[7], 11, '0'));
            form.setCnhPpdUf(param[8]);
            form.setCpf(param[9]);
            form.setRg(param[10]);
            form.setRgUf(param[11]);
            form.setNomeProprietario(param[12].trim());

            // Only the CNH state decides the country, and the same value is used for the RG. A CNH
            // state of "IN", in any letter case, gives an empty country for both; any other state
            // gives "Brasil".
            String pais = form.getCnhPpdUf().equalsIgnoreCase("IN") ? "" : "Brasil";

            form.setCnhPpdPais(pais);
            form.setRgPais(pais);

            FileOutputStream outputStream = null;

            RestService restService = new RestService();

            try {

                final byte [] formPdf = restService.baixarFormIndicaCond(form);

                // A null or empty reply is treated as a connection failure, and nothing is
                // written.
                if (formPdf == null || formPdf.length == 0) {
                    msg = "Ocorreu um erro ao tentar baixar o formulário. Verifique a conexão.";
                    return ok;
                }

                File file = null;

                // From Q on, the app's own external Downloads folder is used, which needs no
                // storage permission. Earlier versions write to the shared Downloads folder under
                // a DER subfolder, which is created when missing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "form_recursos.pdf");
                }
                else {
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/DER/");

                    if (!directory.exists())
                        directory.mkdirs();

                    file = new File(directory, "form_recursos.pdf");
                }

                // Every download uses the same file name, so any previous copy is removed and the
                // new one replaces it.
                if (file.exists())
                    file.delete();

                // The stream is closed here on success; the close in the finally block matters
                // only when write throws first.
                outputStream = new FileOutputStream(file);
                outputStream.write(formPdf);
                outputStream.close();

                Uri uri;

                // Up to Lollipop a plain file URI is handed to the viewer. Later versions get a
                // content URI from FileProvider, whose authority string has to match the provider
                // declared for the app.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(getActivity(), "br.gov.sp.der.mobile.provider", file);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // Lets the viewer read the content URI without holding any storage permission of
                // its own.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(intent);

                    ok = true;
                } catch (ActivityNotFoundException e) {
                    // No app handles PDFs: the file is already saved, but the result stays false
                    // so the user sees why nothing opened.
                    msg = "Não foi possível abrir o PDF, pois não há leitor de PDF instalado.";
                }

            } catch (ServiceException servE) {
                // Service errors show their own message; a file error and any other failure get
                // fixed texts.
                msg = servE.getMessage();
            } catch (FileNotFoundException e) {
                msg = "Erro ao salvar o arquivo PDF.";
            } catch (Exception e) {
                msg = "Ocorreu um erro ao baixar o formulário. Tente novamente mais tarde.";
            } finally {
                // Errors while closing are ignored, because the result and the message are already
                // decided by this point.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                }
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Restores the idle state set up in onPreExecute, whatever the result.
            progressBar.setVisibility(View.INVISIBLE);
            btnBaixarForm.setEnabled(true);
            btnAvancar.setEnabled(true);
            btnVoltar.setEnabled(true);
            // On success no message is shown, because the opened PDF viewer is the feedback. A
            // screen left meanwhile has no activity to show a message on.
            if (result == false && getActivity() != null) {
                alertMessage(getActivity(), "Erro", msg);
            }
        }
    }

}
