/*
 * Fetches a resource protocol PDF from the image server by protocol and plate, decodes its Base64
 * content, writes it under a DER folder on external storage and opens it with an ACTION_VIEW
 * intent. getPdf shows the caller's progress bar and disables its button for the whole request,
 * and restores both in every callback branch. On a successful reply with non-empty content it
 * hands the PDF to saveAndShowPDF, and errors from that method surface as messages on the view.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.PesquisaPAERenavamContract;
import br.gov.sp.der.mobile.model.PAEProtocolo;
import br.gov.sp.der.mobile.model.ProtocoloResponse;
import br.gov.sp.der.mobile.model.RecursoProtocolo;
import br.gov.sp.der.mobile.server.RetrofitImageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PesquisaPAERenavamPresenter implements PesquisaPAERenavamContract.presenter{

    PesquisaPAERenavamContract.view view;

    public PesquisaPAERenavamPresenter(PesquisaPAERenavamContract.view view)
    {
        this.view = view;
    }

    @Override
    public void getPdf(final PAEProtocolo paeProtocolo, final ProgressBar progress, final Button btn, final Activity activity)
    {
        // The button stays disabled while the request is in flight, and every branch of both
        // callbacks turns it back on.
        progress.setVisibility(View.VISIBLE);
        btn.setEnabled(false);

        RecursoProtocolo recursoProtocolo = new RecursoProtocolo();
        recursoProtocolo.setProtocolo(paeProtocolo.getProtocolo());
        recursoProtocolo.setPlaca(paeProtocolo.getPlaca());
        RetrofitImageServer.getInstance().getProtocoloRecursoPdf(recursoProtocolo, new Callback<ProtocoloResponse>() {

            @Override
            public void onResponse(Call<ProtocoloResponse> call, Response<ProtocoloResponse> response) {
                if (response.code() == 200) {

                    try {

                        // An empty Base64 string writes nothing and shows no message; the UI is
                        // still restored below. Dots are removed from the protocol for the file
                        // name.
                        if (response.body().getPdfBase64().length() > 0)
                            saveAndShowPDF(response.body().getPdfBase64(), activity, paeProtocolo.getProtocolo().replace(".", ""));
                    } catch (ActivityNotFoundException ex) {
                        // Thrown by startActivity inside saveAndShowPDF when no installed app can
                        // open the PDF.
                        view.showMessage("Erro ao abrir o pdf. Você precisa ter um visualizador de pdf para abrir o protocolo!");
                    } catch (Exception e) {
                        // Catches anything else, including a null body and invalid Base64, which
                        // Base64.decode reports as IllegalArgumentException rather than
                        // IOException.
                        view.showMessage("Erro ao gerar o pdf!");
                    }

                } else {
                    view.showMessage("Erro ao gerar o pdf!");
                }

                progress.setVisibility(View.GONE);
                btn.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ProtocoloResponse> call, Throwable t) {
                view.showMessage("Erro ao gerar o pdf!");
                progress.setVisibility(View.GONE);
                btn.setEnabled(true);
            }
        });
    }

    public void saveAndShowPDF(String pdfBase64, Activity activity, String protocolo){
        byte[] pdfAsBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
        // The folder is created under the external storage root if missing, and a failed mkdirs
        // only shows up later as an IOException when the file is opened.
        final File direitoryFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DER/");
        if(!direitoryFile.exists())
            direitoryFile.mkdirs();
        // For protocol "12345" (dots already removed) the file is DER/ProtocoloPAE12345.pdf, so a
        // repeat download replaces the same file.
        final File file = new File(direitoryFile, String.format("ProtocoloPAE%s.pdf", protocolo));
        if(file.exists())
            file.delete();
        FileOutputStream os;
        try {
            os = new FileOutputStream(file.getPath());
            os.write(pdfAsBytes);
            os.close();
            Uri uri;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(activity, "br.gov.sp.der.mobile.provider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Grants the viewer app read access to the content Uri it receives.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (IOException e) {
            view.showMessage("Erro ao gerar o pdf!");
        }
    }
}
