/*
 * Opens the blank appeal form bundled as a raw resource. The form is copied once into a DER folder
 * on external storage and then handed to an external viewer app through an ACTION_VIEW intent. The
 * view learns of success through setDownloadClicked and of any failure through showAlert.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosInicialContract;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CadRecursosInicialPresenter implements CadRecursosInicialContract.presenter {

    CadRecursosInicialContract.view view;

    public CadRecursosInicialPresenter(CadRecursosInicialContract.view view) {
        this.view = view;
        view.initView();
    }

    @Override
    public void getPDF(Activity activity) {
        try {

            // The folder is created only when missing. Without it the FileOutputStream below could
            // not create recursos.pdf.
            String folderDOCUMENTO = Environment.getExternalStorageDirectory() + File.separator + "DER";
            File fileComprovante = new File(folderDOCUMENTO);
            if (!fileComprovante.exists()) {
                fileComprovante.mkdirs();
            }

            File filePDFComprovante = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DER/", "recursos.pdf");
            // The copy runs only when recursos.pdf is absent, so an existing file is reused as it
            // is. Try-with-resources closes both streams even if FileUtil.copyFile throws.
            if (!filePDFComprovante.exists()) {
                try (InputStream in = activity.getResources().openRawResource(R.raw.form_recursos);
                     FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DER/", "recursos.pdf"))) {
                    FileUtil.copyFile(in, out);
                }
            }

            Uri path;
            // Acima do Lollipop, o arquivo é compartilhado via FileProvider
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                path = Uri.fromFile(filePDFComprovante);
            } else {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws and the generic alert is shown.
                path = FileProvider.getUriForFile(activity, "br.gov.sp.der.mobile.provider", filePDFComprovante);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(path);
            // Grants the receiving app read access to the content URI; without it the viewer could
            // not open the FileProvider file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);

            // Reached only after startActivity returns. If no viewer can handle the intent, its
            // exception skips this line and shows the alert instead.
            view.setDownloadClicked(true);

        } catch (IOException e) {
            view.showAlert("Erro", "Não foi possível abrir o arquivo.");
        } catch (Exception e) {
            view.showAlert("Erro", "Não foi possível abrir o arquivo.");
        }
    }

}
