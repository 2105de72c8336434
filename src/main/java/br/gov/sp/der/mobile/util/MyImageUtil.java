package br.gov.sp.der.mobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MyImageUtil {

    /**
     * Returns the file's extension without the dot (e.g. "jpg", "png"): for a content Uri it is
     * derived from the resolver's MIME type, otherwise taken from the path. Null when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        String extension;

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }

        return extension;
    }
}
