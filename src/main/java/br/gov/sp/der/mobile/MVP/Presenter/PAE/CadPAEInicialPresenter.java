/*
 * Gives the user the blank form PDF bundled with the app. getPDF copies it into a DER folder under
 * the public Downloads directory if it is not there yet, then opens it in an external viewer. The
 * view is told the download was clicked only after the viewer has started; any failure becomes an
 * alert.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEInicialContract;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CadPAEInicialPresenter implements CadPAEInicialContract.presenter{

    CadPAEInicialContract.view view;

    public CadPAEInicialPresenter(CadPAEInicialContract.view view){
        this.view = view;
        view.initView();
    }

    @Override
    public void getPDF(Activity activity) {
        try {
            // mkdirs also creates any missing parent folders; its result is not checked, so a
            // failure surfaces when the file is written.
            File dir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/DER/");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File arquivoPDF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/DER/", "form_pae.pdf");

            // Copy the bundled form to Downloads on first use
            if(!arquivoPDF.exists()){
                // A copy that already exists is never replaced, so the stored file stays as first
                // written.
                InputStream in=activity.getResources().openRawResource(R.raw.form_pae);
                FileOutputStream out=new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/DER/", "form_pae.pdf"));
                FileUtil.copyFile(in, out);
                in.close();
                out.close();
            }

            Uri uri;

            // API level 21 and below get a plain file URI; newer levels get a content URI from the
            // FileProvider, whose authority string must match the provider declared for the app.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                uri = Uri.fromFile(arquivoPDF);
            } else {
                uri = FileProvider.getUriForFile(activity, "br.gov.sp.der.mobile.provider", arquivoPDF);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Grants the viewer read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);

            view.setDownloadClicked(true);

        } catch (IOException e) {
            view.showAlert("Erro", "Não foi possível abrir o arquivo.");
        } catch (Exception ex){
            view.showAlert("Erro", "Não foi possível abrir o arquivo.");
        }
    }
}
