/*
 * Helps pick a file and turn its Uri into a local path. createGetContentIntent asks for any
 * openable document, getPath resolves the returned Uri, and getMimeType guesses a type for the
 * resulting file from its extension. getPath reads the provider's columns first and copies bytes
 * into the cache dir only when no path column is filled. Later copies with the same display name
 * overwrite the earlier one.
 */
package info.mivirel.kcdhrss.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Picks any openable file.
     */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * The file behind a file: or content: uri. A content uri without a _data path is copied into
     * the cache dir under its display name. Null when neither works.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already holds the path, so it is returned without touching the resolver.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, e.g. http, yields null.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        // The last path segment is the fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A missing column gives index -1, so the check skips it.
                if (i >= 0) path = cursor.getString(i);
                i = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0 && !TextUtils.isEmpty(cursor.getString(i))) name = cursor.getString(i);
            }
        } catch (Exception e) {
            // Query failures are only printed; the method then falls through to copying.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        // new File(name).getName() drops any directory part of the display name, so the copy lands
        // directly in the cache dir; an empty name becomes upload.
        File file = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? "upload" : new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // The loop ends at end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * By the file's extension; application/octet-stream when unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the text after the last dot, lower-cased, so photo.JPG looks up jpg; a name with no
        // dot skips the lookup and falls to the default.
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }
}
