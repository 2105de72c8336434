/*
 * Fetches an indication protocol PDF for a ready-made IndicacaoPDFRequest. Unlike the other PDF
 * presenters, it saves and opens the file itself rather than through PDFHelper. getPDF shows
 * progress, and the callback writes a non-empty base64 reply to external storage and starts a
 * viewer. Every path hides progress again, and errors reach the view as a single message string.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Indicacao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import br.gov.sp.der.mobile.MVP.Contracts.Indicacao.PesquisaIndicacaoResultadoContract;
import br.gov.sp.der.mobile.model.IndicacaoPDFRequest;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.server.RetrofitImageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaIndicacaoResultadoPresenter implements PesquisaIndicacaoResultadoContract.presenter {
    PesquisaIndicacaoResultadoContract.view view;


    public PesquisaIndicacaoResultadoPresenter(PesquisaIndicacaoResultadoContract.view view) {
        this.view = view;
    }

    @Override
    public void getPDF(IndicacaoPDFRequest request, final Activity activity) {
        view.showProgress(true);

        RetrofitImageServer.getInstance().getProtocoloIndicacaoPdf(request, new Callback<ProtocoloResponse>() {
            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {

                if (response.code() == 200) {
                    try {
                        if (response.body().getPdfBase64().length() > 0) {
                            saveAndShowPDF(response.body().getPdfBase64(), activity);
                        }
                    } catch (ActivityNotFoundException ex) {
                        view.showMessage("Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");

                    } catch (Exception ex) {
                        view.showMessage("Erro ao gerar o pdf!");
                    }
                } else {
                    view.showMessage("Erro ao gerar o pdf!");

                }

                view.showProgress(false);

            }

            @Override
            public void onFailure(Call<ProtocoloResponse> call, Throwable t) {
                view.showMessage("Erro ao gerar o pdf!");
                view.showProgress(false);

            }
        });
    }

    /**
     * Decodes the reply, overwrites one file in DER under external storage and launches an
     * ACTION_VIEW intent on it. IOException is handled here. Invalid base64, a FileProvider error
     * or a missing viewer propagate to the try in onResponse.
     */
    private void saveAndShowPDF(String pdfBase64, final Activity activity) {
        FileOutputStream fileOutputStream;
        File file;
        byte[] pdfBase64Bytes;


        //Convert base64 pdf data into bytes
        pdfBase64Bytes = Base64.decode(pdfBase64, Base64.DEFAULT);

        String dir = "/DER/";
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir);

        // If the folder cannot be created, the FileOutputStream below throws
        // FileNotFoundException, which is an IOException and is handled at the end.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The fixed name means each call replaces the previous PDF, so only the latest protocol is
        // kept on disk.
        file = new File(folder, "ProtocoloIndicaCond.pdf");

        if (file.exists()) {
            file.delete();
        }


        try {

            // Closing in finally releases the stream even when the write fails.
            fileOutputStream = new FileOutputStream(file.getPath());
            try {
                fileOutputStream.write(pdfBase64Bytes);
            } finally {
                fileOutputStream.close();
            }

            // API 21 and below get a plain file Uri, while newer versions need a content Uri from
            // FileProvider. Its authority must match a provider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri path;

            //Verifica a versão da api para ver se usa o FILE PROVIDER ou não
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                path = Uri.fromFile(file);
            else
                path = FileProvider.getUriForFile(
                        activity, "br.gov.sp.der.mobile.provider", file);


            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setData(path);
            // Lets the viewer app read the content Uri; setFlags replaces any other flags on the
            // intent.
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Throws ActivityNotFoundException when no installed app handles the Uri, and
            // onResponse turns that into the viewer message.
            activity.startActivity(pdfIntent);


        } catch (IOException e) {
            // Only failures while opening, writing or closing the file land here.
            view.showMessage("Erro ao gerar o pdf!");
        }
    }
}
