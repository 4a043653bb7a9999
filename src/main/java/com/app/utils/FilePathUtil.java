package com.app.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathUtil {
    /**
     * Get a file path from a Uri. This will get the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getPath(final Context context, final Uri uri) {
        // Every non-content URI, and any URI on KitKat or later, goes through the document lookup.
        // Only content URIs below KitKat read the data column directly.
        if (!("content".equals(uri.getScheme()))
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getDocumentPath(context, uri);
        } else {// content 格式的 Uri
            return getDataColumn(context, uri, null, null);
        }

    }

    private static String getDataColumn(Context context, Uri uri,
                                        String selection, String[] selectionArgs) {
        String path = null;

        // The null projection fetches all columns, but only the data column of the first row is
        // read.
        Cursor c = context.getContentResolver().query(uri, null, selection,
                selectionArgs, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The provider must expose the data column for a path to come back.
                    int index = c
                            .getColumnIndex(MediaStore.MediaColumns.DATA);
                    path = c.getString(index);
                }
            } finally {
                c.close();
            }
        }
        return path;

    }

    public static String getFileName(String pathandname) {
        // Example: "/sdcard/a/b.jpg" gives "b.jpg", and "b.jpg" is returned as it is. "dir/" gives
        // "".
        int start = pathandname.lastIndexOf("/");
        if (start < 0) {
            return pathandname;
        } else {
            return pathandname.substring(start + 1, pathandname.length());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(final Context context, final Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {

            final String docId = DocumentsContract.getDocumentId(uri);

            // MediaProvider
            if ("com.android.providers.media.documents".equals(uri
                    .getAuthority())) {
                final String selection = "_id=?";
                // The document id has the form "type:id", so "image:42" yields "42". An id without
                // ':' makes [1] throw. The type picks the table: video, audio, else images.
                final String[] split = docId.split(":");
                final String[] selectionArgs = new String[]{split[1]};
                Uri table = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                filePath = getDataColumn(context, table,
                        selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents"
                    .equals(uri.getAuthority())) {
                // Newer systems prefix the id: "raw:/storage/..." is the path itself, and
                // "msf:42" is row 42 of the media store's files table.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"),
                            "_id=?", new String[]{docId.substring(4)});
                }
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long
                                .valueOf(docId));
                filePath = getDataColumn(context, contentUri, null, null);
            } else {
                // Document URIs from any other authority give null.
                return filePath;
            }

        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

}
