/*
 * Decodes a base64 PDF, writes it under the given file name into a DER folder on external storage,
 * and opens it with whatever app handles ACTION_VIEW. Any failure along the way, from decoding to
 * finding no viewer, ends in the same error dialog through AlertUtil rather than an exception to
 * the caller.
 */
package br.gov.sp.der.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFHelper {

    public static void saveAndShowPDF(String base64, String fileName, Activity context) {

        try {
            File file;
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DER/";
            File dir = new File(path);

            byte[] pdfAsBytes = Base64.decode(base64, Base64.DEFAULT);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            file = new File(dir, fileName);

            // An existing file of that name is removed first, so a repeated download replaces the
            // earlier copy.
            if (file.exists())
                file.delete();

            FileOutputStream os = new FileOutputStream(file.getPath());

            os.write(pdfAsBytes);
            os.close();

            Uri uriFile;
            // Up to Lollipop a plain file URI is used. Later versions get a content URI whose
            // authority must match a FileProvider declared for the app, or getUriForFile throws.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                uriFile = Uri.fromFile(file);
            } else {
                uriFile = FileProvider.getUriForFile(context, "br.gov.sp.der.mobile.provider", file);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uriFile);
            // The grant lets the viewer read the content URI without holding storage permission of
            // its own.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (IOException e) {
            AlertUtil.showAlert(context, "Erro", "Erro ao gerar o pdf!");
        } catch (Exception e) {
            AlertUtil.showAlert(context, "Erro", "Erro ao gerar o pdf!");
        }
    }
}
