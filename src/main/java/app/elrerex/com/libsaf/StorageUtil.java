/*
 * Maps between storage volumes, file paths and Storage Access Framework tree URIs. The volume list
 * comes from StorageManager by reflection, by calling getVolumeList and then the path, removable,
 * UUID and primary getters on each StorageVolume. uriToFile splits a tree document ID of the form
 * volumeId:relativePath, finds the volume whose UUID matches (or the primary volume for
 * "primary"), and appends the relative part. isOnSecondaryStorage caches the removable card path
 * in a static field on its first non-null lookup.
 */
package app.elrerex.com.libsaf;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;

public class StorageUtil {
    private static String cachedSdcardPath;

    /**
     * @return path of first removable (or not removable) storage volume.
     */
    public static String findVolumePath(Context context, boolean isExternal) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        // Any reflection failure is logged and yields null, just as when no volume matches.
        try {
            Class<?> svClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = svClazz.getMethod("getPath");
            Method isRemovable = svClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolume = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolume);
                Boolean removable = (Boolean) isRemovable.invoke(storageVolume);
                if (isExternal == removable.booleanValue()) {
                    return path;
                }
            }
        } catch (Throwable e) {
            Logger.error("StorageUtil", "can't get ext storage: ", e);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getVolumeIdFromUri(Uri treeUri) {
        // A tree document ID has the form volumeId:relativePath, and this returns the part before
        // the first colon.
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        if (split.length > 0) {
            return split[0];
        }
        return null;
    }

    /**
     * Returns null when no removable volume exists or when it has the same path as primary
     * external storage, so callers never treat primary storage as the card.
     */
    public static String getRemovableSdcardPath(Context context) {
        String removableSdcardPath = findVolumePath(context, true);
        File primarySdcard = Environment.getExternalStorageDirectory();
        if (!TextUtils.isEmpty(removableSdcardPath) && removableSdcardPath.equals(primarySdcard.getAbsolutePath())) {
            Logger.debug("StorageUtil", "getRemovableSdcardPath: sdcard is same as internal storage. path:" + removableSdcardPath);
            removableSdcardPath = null;
        }
        return removableSdcardPath;
    }

    public static boolean isOnSecondaryStorage(Context context, File file) {
        if (file == null) {
            return false;
        }
        // A null result is not cached, so the lookup repeats on each call until a card is found.
        // Once found, the path stays cached for the life of the process.
        if (cachedSdcardPath == null) {
            cachedSdcardPath = getRemovableSdcardPath(context);
        }
        // A plain prefix test, so the card root itself and every path below it count as secondary
        // storage.
        if (cachedSdcardPath == null || !file.getAbsolutePath().startsWith(cachedSdcardPath)) {
            return false;
        }
        Logger.debug("StorageUtil", "guess is on secondary storage. " + file + " on " + cachedSdcardPath);
        return true;
    }

    public static Uri fileToUri(File file) {
        return DocumentFile.fromFile(file).getUri();
    }

    /**
     * A "file" URI maps straight to its path. Any other URI needs a path beginning with the
     * segment "tree" and at least one more segment, or the result is null.
     */
    public static File uriToFile(Context context, Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(path);
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !"tree".equals(segments.get(0))) {
            return null;
        }
        String treePath = resolveTreePath(uri, context);
        return treePath == null ? null : new File(treePath);
    }

    /**
     * Example: for document ID "primary:Music/" with primary volume path "/vol/", both trailing
     * separators are trimmed, giving "/vol/Music". For "primary:", the relative part is "/", which
     * trims to empty, so the result is just "/vol".
     */
    private static String resolveTreePath(Uri dirUri, Context context) {
        if (dirUri == null) {
            return null;
        }
        String volumePath = getVolumePathForId(getVolumeIdFromUri(dirUri), context);
        if (volumePath == null) {
            return null;
        }
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }
        String pathSuffix = getRelativePathFromUri(dirUri);
        if (pathSuffix.endsWith(File.separator)) {
            pathSuffix = pathSuffix.substring(0, pathSuffix.length() - 1);
        }
        if (pathSuffix.length() <= 0) {
            return volumePath;
        }
        if (pathSuffix.startsWith(File.separator)) {
            return volumePath + pathSuffix;
        }
        return volumePath + File.separator + pathSuffix;
    }

    private static String getVolumePathForId(String volumeId, Context context) {
        // Tree URIs only exist from API 21, so older versions always get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> svClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumes = sm.getClass().getMethod("getVolumeList");
            Method getUuid = svClazz.getMethod("getUuid");
            Method getPath = svClazz.getMethod("getPath");
            Method isPrimary = svClazz.getMethod("isPrimary");
            Object result = getVolumes.invoke(sm);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String uuid = (String) getUuid.invoke(storageVolumeElement);
                Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);
                // The primary volume is matched by the literal ID "primary", and every other
                // volume by its UUID.
                if (primary.booleanValue() && "primary".equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }
                if (uuid != null && uuid.equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }
            }
            return null;
        } catch (Exception e) {
            Logger.error("StorageUtil", "can't get volume path: ", e);
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getRelativePathFromUri(Uri treeUri) {
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        // When the ID has nothing after the colon, the separator is returned and resolveTreePath
        // trims it to the volume root.
        if (split.length < 2 || split[1] == null) {
            return File.separator;
        }
        return split[1];
    }
}
