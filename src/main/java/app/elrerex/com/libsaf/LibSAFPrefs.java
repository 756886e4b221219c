/*
 * Wraps the private SharedPreferences file "LibSAFPrefs" with two string fields, both defaulting
 * to empty. One holds the card-root tree URI used by SdcardPermissionHelper and the other the free
 * folder URI used by FolderSelectHelper.
 */
package app.elrerex.com.libsaf;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LibSAFPrefs extends SharedPreferencesHelper {
    public LibSAFPrefs(Context context) {
        super(context.getSharedPreferences("LibSAFPrefs", 0));
    }

    public StringPrefField treeUriWithPermissions() {
        return stringField("treeUriWithPermissions", "");
    }

    public StringPrefField selectedFolderTreeUri() {
        return stringField("selectedFolderTreeUriWithPermissions", "");
    }
}
