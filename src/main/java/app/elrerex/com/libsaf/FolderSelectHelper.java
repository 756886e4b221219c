/*
 * Lets the user pick any folder through the system Storage Access Framework tree picker and
 * remembers the choice. requestMicroSdcardPermission launches OPEN_DOCUMENT_TREE with request code
 * 32012 from a fragment or the activity. The caller then passes the result to
 * handleActivityResult. That method persists the read/write grant, stores the tree URI in the
 * selectedFolderTreeUri preference and reports the old and new URIs to the optional callback. The
 * injected activity and prefs are shared by every method and must be set before any call.
 */
package app.elrerex.com.libsaf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import java.io.File;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class FolderSelectHelper {
    @RootContext
    AppCompatActivity activity;
    private SdcardPermissionHelper.ResultCallback callback;
    @Pref
    LibSAFPrefs prefs;

    /**
     * handleActivityResult does not check the request code, so the caller must route only
     * code-32012 results to it. When a fragment is given, the result goes to that fragment's
     * onActivityResult, not the activity's.
     */
    public void requestMicroSdcardPermission(Fragment fragment) {
        Logger.debug("LibSAFFolderSelect", "requestMicroSdcardPermission: ");
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // INITIAL_URI is only read from API 26. On those versions the picker opens at the
        // removable card root, but only when a card distinct from primary storage is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String sdcardPath = StorageUtil.getRemovableSdcardPath(this.activity);
            if (!TextUtils.isEmpty(sdcardPath)) {
                intent.putExtra("android.provider.extra.INITIAL_URI", StorageUtil.fileToUri(new File(sdcardPath)));
            }
        }
        // Any launch failure, such as no app handling the intent, becomes an error toast instead
        // of an exception.
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, 32012);
            } else {
                this.activity.startActivityForResult(intent, 32012);
            }
        } catch (Throwable t) {
            showToastError("Can't launch Sdcard picker. " + t.getMessage());
        }
    }

    public String getSelectedFolderString() {
        // The field defaults to an empty string, so this returns "" rather than null while nothing
        // is selected.
        return this.prefs.selectedFolderTreeUri().get();
    }

    public Uri getSelectedFolderUri() {
        // getOr(null) gives null only when the key was never written. A stored string is parsed as
        // is.
        String uri = this.prefs.selectedFolderTreeUri().getOr(null);
        if (uri != null) {
            return Uri.parse(uri);
        }
        return null;
    }

    /**
     * REUSE runs the body at once when already on the UI thread and posts it otherwise, so it is
     * safe to call from background threads.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showToastError(String msg) {
        Logger.debug("LibSAFFolderSelect", "showToastError: " + msg);
        Toasty.error(this.activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Acts only on RESULT_OK with a data URI. A cancel, a missing intent or a missing URI leads to
     * the cancelled toast, and the callback is not called.
     */
    public void handleActivityResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            Logger.debug("LibSAFFolderSelect", "onActivityResult_microSdcardPermission: RESULT_OK");
            Uri treeUri = intent.getData();
            Logger.debug("LibSAFFolderSelect", "onActivityResult_microSdcardPermission: treeUri is " + treeUri.toString());
            File dir = StorageUtil.uriToFile(this.activity, treeUri);
            // The grant is persisted and stored only when the tree URI maps to a file path through
            // StorageUtil.uriToFile.
            if (dir != null) {
                Logger.debug("LibSAFFolderSelect", "onActivityResult_microSdcardPermission: parsed file path:" + dir.getAbsolutePath());
                // Keep only the read/write grant flags.
                this.activity.getContentResolver().takePersistableUriPermission(treeUri, intent.getFlags() & 3);
                // The previous value is read before it is overwritten so the callback can receive
                // both the old and the new selection.
                String prev = this.prefs.selectedFolderTreeUri().get();
                this.prefs.selectedFolderTreeUri().put(treeUri.toString());
                onPermissionGranted(prev == null ? null : Uri.parse(prev), treeUri);
                return;
            }
            // Reached when the tree could not be mapped to a path. Nothing is stored and no
            // callback fires.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getResString(R.string._libsaf_incorrect_dir));
            stringBuilder.append(": ");
            stringBuilder.append(dir == null ? "" : dir.getAbsolutePath());
            showToastError(stringBuilder.toString());
            return;
        }
        showToastError(getResString(R.string._libsaf_operation_cancelled));
    }

    private String getResString(int id) {
        return this.activity.getString(id);
    }

    public void setCallback(SdcardPermissionHelper.ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback is optional. Without one, the new URI is still stored but nobody is notified.
     */
    private void onPermissionGranted(Uri oldFile, Uri newTreeUri) {
        Logger.debug("LibSAFFolderSelect", "microSdcardPermission GRANT succeed. " + newTreeUri);
        if (this.callback != null) {
            this.callback.onGranted(oldFile, newTreeUri);
        }
    }

    /**
     * True once any non-empty URI string has been stored.
     */
    public boolean hasSelectedFolder() {
        return !TextUtils.isEmpty(getSelectedFolderString());
    }
}
