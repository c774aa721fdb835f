/*
 * Turns a content URI into a file-system path by trying four cases in order. External-storage
 * document ids are split into volume and relative path, and the path is built without any query.
 * Downloads documents, and any URI that is not a document, are queried for their _data column.
 * Other document URIs are looked up by id in the external MediaStore images table.
 * FileUtils.isExternalStorageUri, FileUtils.isDownloadsUri and DocumentsContract.isDocumentUri
 * decide which case applies.
 */
package store.linetheme.editor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

//===========================
//透過URI取回檔案路徑
//===========================
public class UriPathResolver {
    /**
     * Returns a file path for uri. The Downloads branch returns null when the query finds no row.
     * The MediaStore branch returns "" when no row is found or the cursor is null. The last branch
     * returns "" when it finds no row or no _data column.
     */
    public static String getPath(final Context context, final Uri uri) {

        // Returned unchanged when the last branch gets no cursor, no _data column or no row.
        String selectedImagePath = "";

        // ExternalStorageProvider
        if (FileUtils.isExternalStorageUri(uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // Document ids here have the form volume:relativePath. For example,
            // "primary:Pictures/a.png" gives the external storage directory plus
            // "/Pictures/a.png", and "1234-ABCD:DCIM/b.jpg" gives "/storage/1234-ABCD/DCIM/b.jpg".
            // An id with no ':' makes split[1] throw ArrayIndexOutOfBoundsException.
            final String[] split = docId.split(":");
            final String type = split[0];

            if ("primary".equalsIgnoreCase(type)) {
                selectedImagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else {
                selectedImagePath = "/storage/" + type + "/" + split[1];
            }

        }
        // DownloadsProvider
        else if (FileUtils.isDownloadsUri(uri)) {

            DocumentsContract.getDocumentId(uri);

            String result;

            Cursor cursor = null;
            final String column = "_data";
            final String[] projection = {
                    column
            };

            try {
                // The Downloads document URI itself is queried. getColumnIndexOrThrow raises
                // IllegalArgumentException if the result has no _data column, and the finally
                // still closes the cursor.
                cursor = context.getContentResolver().query(uri, projection, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int column_index = cursor.getColumnIndexOrThrow(column);
                    result = cursor.getString(column_index);
                    selectedImagePath = result;
                    cursor.close();
                } else {
                    selectedImagePath = null;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        }
        // 其它文件：從MediaStore圖片中查詢
        else if (DocumentsContract.isDocumentUri(context, uri)) {

            final String docId = DocumentsContract.getDocumentId(uri);

            // For "image:42" the part after ':' is used, giving _id=42; an id without ':' is used
            // whole.
            final String[] split = docId.split(":");
            String selection = "_id=?";
            final String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            String[] selectionArgs = new String[] {
                    split.length > 1 ? split[1] : split[0]
            };

            // Only the external images table is searched, so a document that is not an image row
            // there finds no row and yields "".
            final Cursor cursor =
                    context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                            selectionArgs, null);

            if (cursor != null) {
                final int column_index = cursor.getColumnIndex(projection[0]);

                if (cursor.moveToFirst()) {
                    selectedImagePath = cursor.getString(column_index);
                } else {
                    selectedImagePath = "";
                }
                cursor.close();
            } else {
                selectedImagePath = "";
            }

        } else {
            // Any other URI is queried directly for its _data column. A provider that lacks that
            // column gives "".
            final String column = "_data";
            final String[] projection = {
                    column
            };

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    final int column_index = cursor.getColumnIndex(column);
                    // getColumnIndex returns -1 for a missing column, so the index is checked
                    // before moveToFirst and getString.
                    if (column_index >= 0 && cursor.moveToFirst()) {
                        selectedImagePath = cursor.getString(column_index);
                    }
                } finally {
                    cursor.close();
                }
            }

        }

        return selectedImagePath;
    }
}
