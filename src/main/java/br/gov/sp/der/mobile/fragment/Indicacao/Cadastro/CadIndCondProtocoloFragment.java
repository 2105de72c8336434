/*
 * Shows the protocol number received in the fragment arguments and lets the user either download
 * the protocol PDF or return to the start screen. Below Android 10 the download first needs
 * storage write permission, asked through a rationale dialog or the system prompt; once granted,
 * the permission callback runs the same download action again. The download runs in an AsyncTask
 * that builds a form from the protocol and the three VO arguments, sends it to RestService and
 * writes the returned bytes to DER/Protocolo.pdf in the app's external files directory. The
 * finished file is then handed to a PDF viewer.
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
import br.gov.sp.der.mobile.model.MFLI11VO;
import br.gov.sp.der.mobile.model.MFLI12VO;
import br.gov.sp.der.mobile.model.MFLI13VO;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CadIndCondProtocoloFragment extends BaseFragment {
    /**
     * Request code shared by both permission requests; onRequestPermissionsResult only acts on
     * this value.
     */
    private static final int PERMISSAO_WRITE_EXTERNAL_STORAGE = 1;

    private View rootView;

    private Button btnBaixarProtocolo;
    private Button btnVoltarInicio;
    private ProgressBar progressBar;

    private TextView viewProtocolo;

    /**
     * Read once from the arguments in onCreateView; the worker copies it into the form it sends.
     */
    private String protocolo;

    private MFLI11VO mFLI11VO;
    private MFLI12VO mFLI12VO;
    private MFLI13VO mFLI13VO;

    /**
     * A new worker is built for every download because an AsyncTask instance can be executed only
     * once.
     */
    private BaixarProtocoloWorker task;
    /**
     * Shown as the rationale dialog body when the system reports that the user already refused the
     * permission once.
     */
    private final String avisoConceder = "Para baixar o protocolo é necessário conceder permissão para gravar o arquivo\n\nSe a permissão não for concedida o protocolo não poderá ser baixado!";


    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_cad_ind_cond_protocolo, container, false);

        // Without arguments every field stays null: the label then reads "Protocolo Nº null" and a
        // download attempt fails when it dereferences mFLI11VO.
        Bundle b = getArguments();
        if (b != null) {
            protocolo = b.getString("protocolo");
            mFLI11VO = (MFLI11VO) b.getSerializable("mFLI11VO");
            mFLI13VO = (MFLI13VO) b.getSerializable("mFLI13VO");
            mFLI12VO = (MFLI12VO) b.getSerializable("mFLI12VO");
        }

        viewProtocolo = rootView.findViewById(R.id.protocoloNumero);
        viewProtocolo.setText("Protocolo Nº " + protocolo);

        // Carregando progressBar da tela
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        btnBaixarProtocolo = rootView.findViewById(R.id.btnBaixarProtocolo);
        btnBaixarProtocolo.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
                actionBaixarProtocolo();
            }
        });

        btnVoltarInicio = rootView.findViewById(R.id.btnNovaSolicitacao);
        btnVoltarInicio.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
                actionVoltarInicio();
            }
        });

        return rootView;
    }

    private void actionBaixarProtocolo() {
        // The host activity must be a FragmentContainer, or this cast throws ClassCastException.
        Context container = (Context) (FragmentContainer) getActivity();
        int permissionCheck = ContextCompat.checkSelfPermission(container, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From Android 10 (Q) onward the permission state is not checked and the download starts
        // directly; below Q a missing grant leads either to the rationale dialog or to the system
        // prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Caso a permissão não esteja habilitada verifico se devo mostrar a justificativa para o usuário
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                confirmMessage(container, "Aviso", avisoConceder);
            } else {
                // Solicita a permissão para o usuário; the fragment's own request brings the
                // answer back to its onRequestPermissionsResult
                requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSAO_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Se a permissão está habilitada chamo o método que grava o arquivo
            task = new BaixarProtocoloWorker();
            // The position of each value is the contract with doInBackground, which reads them by
            // index (0 to 11), so reordering this array mixes up the form fields.
            task.execute(new String[]{    mFLI11VO.getResponseAiip(),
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
                                            mFLI12VO.getResponseDataProt(),
                                            mFLI12VO.getResponseHoraProt()});
        }
    }

    private void actionVoltarInicio() {
        // The progress bar is only shown here; the new fragment replaces this screen.
        progressBar.setVisibility(View.VISIBLE);
        CadIndCondInicialFragment f = new CadIndCondInicialFragment();
        // pushFragment is called on the host activity; this fragment starts a fresh
        // CadIndCondInicialFragment each time.
        FragmentContainer container = (FragmentContainer) getActivity();
        container.pushFragment(f);
    }

    /**
     * Only OK asks for the permission; cancel just closes the dialog, so nothing is downloaded
     * until the button is pressed again.
     */
    private void confirmMessage( final Context context, final String title, final String message ) {
        AlertDialog ad = new AlertDialog.Builder(context).setMessage(message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int whichButton ) {
                        // Solicita a permissão para o usuário
                        requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSAO_WRITE_EXTERNAL_STORAGE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        ad.show();
    }

    // This method is called when the user answers to the "Allow Access?" dialog
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes other than PERMISSAO_WRITE_EXTERNAL_STORAGE fall through with only the
        // superclass handling.
        switch (requestCode) {
            case PERMISSAO_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // this will continue our action
                    // E volto aqui porque recebi a permissão
                    actionBaixarProtocolo();
                } else {
                    // A refusal just explains why the permission is needed; it does not ask again.
                    AlertDialog ad = new AlertDialog.Builder(getActivity())
                            .setMessage("A permissão é necessária para baixar o protocolo.")
                            .setTitle("Permissão Negada")
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    ad.show();
                }
                break;
        }
    }



    /**
     * Inner (non-static) class, so it reads the fragment's views, protocolo and mFLI12VO directly.
     */
    class BaixarProtocoloWorker extends AsyncTask<String, Void, Boolean> {
        String msg = "";

        @Override
        protected void onPreExecute() {
            // The buttons stay disabled until onPostExecute, so neither a second download nor
            // navigation can start while this one runs.
            progressBar.setVisibility(View.VISIBLE);
            btnBaixarProtocolo.setEnabled(false);
            btnVoltarInicio.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false unless the service returns a buffer.
            boolean result = false;

            IndicacaoCondutorFormTO indicacaoCondutorForm = new IndicacaoCondutorFormTO();

            // Expects at least 8 characters laid out as yyyyMMdd and rebuilds them as dd/MM/yyyy.
            // A shorter value throws StringIndexOutOfBoundsException, which the catch below does
            // not cover.
            String dataLimite = params[3];
            String ano = dataLimite.substring(0, 4);
            String mes = dataLimite.substring(4, 6);
            String dia = dataLimite.substring(6, 8);
            dataLimite = dia + '/' + mes + '/' + ano;

            String dataPostagem = params[4];
            ano = dataPostagem.substring(0, 4);
            mes = dataPostagem.substring(4, 6);
            dia = dataPostagem.substring(6, 8);
            dataPostagem = dia + '/' + mes + '/' + ano;

            indicacaoCondutorForm.setProtocolo(protocolo);
            // AIT, plate and CNH values are not sent as received: they pass through the
            // MyStringUtil helpers first.
            indicacaoCondutorForm.setAit(MyStringUtil.formatarAit(params[0]));
            indicacaoCondutorForm.setPlaca(MyStringUtil.formatarPlaca(params[1]));
            indicacaoCondutorForm.setMunicipioInfracao(params[2]);
            indicacaoCondutorForm.setDataLimite(dataLimite);
            indicacaoCondutorForm.setDataPostagem(dataPostagem);
            indicacaoCondutorForm.setUfInfracao(params[5]);

            indicacaoCondutorForm.setNomeCondutorIndicado(params[6]);
            indicacaoCondutorForm.setCnhPpd(MyStringUtil.prePad(params[7], 11, '0'));
            indicacaoCondutorForm.setCnhPpdUf(params[8]);
            indicacaoCondutorForm.setCpf(params[9]);
            indicacaoCondutorForm.setRg(params[10]);
            indicacaoCondutorForm.setRgUf(params[11]);

            // The CNH UF alone decides the country for both CNH and RG: "IN" in any letter case
            // gives an empty country, any other value gives "Brasil".
            String pais = (indicacaoCondutorForm.getCnhPpdUf().equalsIgnoreCase("IN") ? "" : "Brasil" );
            indicacaoCondutorForm.setCnhPpdPais(pais);
            indicacaoCondutorForm.setRgPais(pais);

            // Protocol date is read straight from mFLI12VO with the same yyyyMMdd layout as above.
            String ano_p = mFLI12VO.getResponseDataProt().substring(0, 4);
            String mes_p = mFLI12VO.getResponseDataProt().substring(4, 6);
            String dia_p = mFLI12VO.getResponseDataProt().substring(6, 8);
            String dataProt = String.format("%s/%s/%s", dia_p, mes_p, ano_p);

            // Six-digit time HHmmss becomes HH:mm:ss, e.g. "143005" becomes "14:30:05".
            String hora_p = mFLI12VO.getResponseHoraProt().substring(0, 2);
            String min_p = mFLI12VO.getResponseHoraProt().substring(2, 4);
            String sec_p = mFLI12VO.getResponseHoraProt().substring(4, 6);
            String horaProt = String.format("%s:%s:%s", hora_p, min_p, sec_p);

            indicacaoCondutorForm.setProtocoloData(dataProt);
            indicacaoCondutorForm.setProtocoloHora(horaProt);

            // Agora eu consumo o serviço
            RestService rest = new RestService();
            FileOutputStream fos = null;
            try {
                // Runs on the worker thread; a ServiceException from the service lands in the
                // catch below with result still false.
                byte[] buffer = rest.baixarProtocoloIndicaCond(indicacaoCondutorForm);

                // The result depends only on the service returning a buffer, and it is set before
                // the file is written. Without a buffer nothing is written.
                if (buffer != null) {
                    result = true;
                } else {
                    return result;
                }

                // The directory and file name must match the path rebuilt in onPostExecute. Each
                // download overwrites the previous Protocolo.pdf.
                File file_dir = getActivity().getExternalFilesDir(null);
                File dir = new File(file_dir, "DER");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File protocolo = new File(dir, "Protocolo.pdf");
                fos = new FileOutputStream(protocolo);
                fos.write(buffer);
                fos.close();
            } catch (IOException | ServiceException e) {
                // After a write failure, result is already true, so onPostExecute still tries to
                // open the file.
                e.printStackTrace();
                msg = "Erro ao criar o arquivo: " + e.getMessage();
            } finally {
                // Closes the stream when write throws before the close above; closing an already
                // closed FileOutputStream has no effect.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Buttons and progress bar are restored first, whatever the outcome.
            progressBar.setVisibility(View.INVISIBLE);
            btnBaixarProtocolo.setEnabled(true);
            btnVoltarInicio.setEnabled(true);

            // A screen left while the download ran has no activity any more: nothing is shown.
            if (getActivity() == null) {
                return;
            }

            if (result) {
                // Open the downloaded PDF
                File file = new File(getActivity().getExternalFilesDir(null), "DER/Protocolo.pdf");
                // The authority string has to match a FileProvider declared in the app manifest,
                // or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(getActivity(), "br.gov.sp.der.mobile.provider", file);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setDataAndType(uri, "application/pdf");
                // Gives the viewing app temporary read access to the content URI; without it the
                // viewer cannot open the file.
                browserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles application/pdf intents, so the user gets a dialog
                    // instead of a crash.
                    e.printStackTrace();
                    AlertDialog ad = new AlertDialog.Builder(getActivity())
                            .setMessage("Nenhum aplicativo encontrado para abrir o PDF.")
                            .setTitle("Erro")
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    ad.show();
                }
            } else {
                // Reached when the service returned no buffer or failed before returning one.
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setMessage("Erro ao baixar o protocolo.")
                        .setTitle("Erro")
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                ad.show();
            }

        }
    }

}
