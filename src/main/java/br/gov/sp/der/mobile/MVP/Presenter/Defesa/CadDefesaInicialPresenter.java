/*
 * Copies a bundled PDF from raw resources into a DER folder under the public Downloads directory
 * when it isn't already there. It then opens the file with whatever app handles ACTION_VIEW for
 * its URI. On success the view is told the download was clicked; any exception shows an alert
 * instead.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Defesa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaInicialContract;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CadDefesaInicialPresenter implements CadDefesaInicialContract.presenter {

    CadDefesaInicialContract.view view;

    public CadDefesaInicialPresenter(CadDefesaInicialContract.view view) {
        this.view = view;
        view.initView();
    }

    @Override
    public void getPDF(Activity activity) {
        File arquivoPdf;

        try {

            File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/DER/");

            // The result of mkdirs isn't checked. If the folder can't be created, the
            // FileOutputStream below throws and the alert is shown.
            if (!pasta.exists())
                pasta.mkdirs();

            arquivoPdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +
                    "/DER/", "form_defesa.pdf");

            // An existing file is reused as it is, so a changed raw resource does not replace an
            // earlier copy. Try-with-resources closes both streams even if the copy fails.
            if (!arquivoPdf.exists()) {
                try (InputStream in = activity.getResources().openRawResource(R.raw.form_defesa);
                     FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() +
                             "/DER/", "form_defesa.pdf"))) {
                    FileUtil.copyFile(in, out);
                }
            }

            Uri path;
            // Up to API 21 a file URI is used. Newer versions get a content URI from the
            // FileProvider under the app's authority, and the read-permission flag lets the viewer
            // open it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                path = Uri.fromFile(arquivoPdf);
            } else {
                path = FileProvider.getUriForFile(activity, "br.gov.sp.der.mobile.provider", arquivoPdf);
            }

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setData(path);
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(pdfIntent);

            // Reached only when startActivity didn't throw. With no PDF viewer installed,
            // ActivityNotFoundException falls into the generic catch.
            view.setDownloadClicked(true);

        } catch (IOException e) {
            view.showAlert("Erro", "Não foi possível abrir o arquivo.");
        } catch (Exception e) {
            view.showAlert("Erro", "Não foi possível abrir o arquivo.");
        }
    }
}
