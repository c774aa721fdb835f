/*
 * Turns a Storage Access Framework tree URI into a filesystem path string. The tree document id is
 * split at colons. The part before the first colon names the storage volume, and the next part is
 * the path within that volume. getVolumePath uses reflection on StorageManager to match that name
 * to a volume: "primary" matches the primary volume, and any other name is compared with each
 * volume's UUID. getPath then joins the volume's mount path with the relative part, trimming one
 * trailing separator from each.
 */
package store.linetheme.editor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public final class DocumentPathResolver {


    static String logTag = "TAG";

    /**
     * Returns the text before the first colon of the tree document id, e.g. "primary:Themes" gives
     * "primary". An id made only of colons splits into an empty array, so it yields null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getVolumeId(final Uri treeUri) {

        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        if (split.length > 0) {
            return split[0];
        } else {
            return null;
        }
    }

    /**
     * Get the full path of a document from its tree URI.
     *
     * @param treeUri The tree URI.
     * @return The path (without trailing file separator).
     */
    public static String getPath(final Uri treeUri,Context context) {

        if (treeUri == null) {
            return null;
        }

        // A null or unmatched volume id makes getVolumePath return null, and the result is then
        // just the root separator.
        String volumePath = getVolumePath(getVolumeId(treeUri), context);
        if (volumePath == null) {
            return File.separator;
        }
        // One trailing separator is dropped from each part so the join below doesn't double it.
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }

        String documentPath = getRelativePath(treeUri);
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }

        // Example: volume "/storage/emulated/0" with "primary:Themes" gives
        // "/storage/emulated/0/Themes". With "primary:" the relative part is "/", which trims to
        // "", so the volume path is returned alone.
        if (documentPath.length() > 0) {
            if (documentPath.startsWith(File.separator)) {
                return volumePath + documentPath;
            }
            else {
                return volumePath + File.separator + documentPath;
            }
        }
        else {
            return volumePath;
        }
    }

    /**
     * 通过反射得到storage manager的一些参数
     */
    private static String getVolumePath(final String volumeId, Context mContext) {
        // Below Lollipop no volume is resolved, so getPath returns the root separator.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        try {

            StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            // The volume list and the StorageVolume methods are looked up by name. Any lookup or
            // invoke failure lands in the catch and yields null.
            Class<?> mStorageVolumeClz = Class.forName("android.os.storage.StorageVolume");
            Method mGetVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method mGetUuid = mStorageVolumeClz.getMethod("getUuid");
            Method mGetPath = mStorageVolumeClz.getMethod("getPath");
            Method mIsPrimary = mStorageVolumeClz.getMethod("isPrimary");
            Object mResult = mGetVolumeList.invoke(mStorageManager);

            // Volumes are checked in list order and the first match wins. For the id "primary",
            // the volume reporting isPrimary is taken. For any other id, the volume whose UUID
            // equals it is taken; volumes with a null UUID are passed over.
            for (int i = 0; i < Array.getLength(mResult); i++) {
                Object storageVolumeElement =  Array.get(mResult,i);
                String mUuid = (String)mGetUuid.invoke(storageVolumeElement);
                if((Boolean) mIsPrimary.invoke(storageVolumeElement) == true && "primary".equals(volumeId)){
                    return (String)mGetPath.invoke(storageVolumeElement);
                }

                if(mUuid!=null ){
                    if(mUuid.equals(volumeId))
                        return (String)mGetPath.invoke(storageVolumeElement);
                }

            }
            return null;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns only the second colon-separated part, e.g. "primary:Themes/a" gives "Themes/a". With
     * no second part it returns the separator.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getRelativePath(final Uri treeUri) {

        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        if ((split.length >= 2) && (split[1] != null)) {
            return split[1];
        } else {
            return File.separator;
        }
    }
}
