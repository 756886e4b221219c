/*
 * Guides the user to grant access to the removable SD card root through the system folder picker.
 * showPermissionDialog opens a dialog that cannot be cancelled by touching outside it and that
 * shows an animated step guide. Pressing OK stops the guide and launches OPEN_DOCUMENT_TREE with
 * request code 32011, and the caller must pass that result to handleActivityResult. A result is
 * accepted only when its tree maps exactly to the card root; the grant is then persisted, stored
 * in treeUriWithPermissions and reported through ResultCallback. A wrong folder or a cancelled
 * picker shows a toast and reopens the dialog, so the loop ends only on success or the Cancel
 * button.
 */
package app.elrerex.com.libsaf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.view.IconicsTextView;

import es.dmoral.toasty.Toasty;

import java.io.File;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class SdcardPermissionHelper {
    @RootContext
    AppCompatActivity activity;
    private ResultCallback callback;
    private LibSAFStepGuideThread guideThread;
    @Pref
    LibSAFPrefs prefs;

    /**
     * Only the dialog's OK button calls this. On API 26 and up the picker starts at the card root
     * when one is found, and any launch failure becomes a toast.
     */
    protected void requestMicroSdcardPermission() {
        Logger.debug("LibSAF", "requestMicroSdcardPermission: ");
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String sdcardPath = StorageUtil.getRemovableSdcardPath(this.activity);
            if (!TextUtils.isEmpty(sdcardPath)) {
                intent.putExtra("android.provider.extra.INITIAL_URI", StorageUtil.fileToUri(new File(sdcardPath)));
            }
        }
        try {
            this.activity.startActivityForResult(intent, 32011);
        } catch (Throwable t) {
            showToastError("Can't launch Sdcard picker. " + t.getMessage());
        }
    }

    public void showPermissionDialog() {
        showMicroSdcardPermissionDialog(null);
    }

    private View getSdcardGuideView(String errMsg) {
        Logger.debug("LibSAF", "getSdcardGuideView: ");
        // Below API 24 the guide has four steps, including an extra first image and description.
        // From API 24 that step is dropped and the rest are renumbered 1 to 3.
        boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        View view = this.activity.getLayoutInflater().inflate(R.layout._libsaf_micro_sdcard_permission_guide, null, false);
        ImageView imageView = view.findViewById(R.id.v_guide_img);
        TextView stepNumView = view.findViewById(R.id.v_step_num);
        TextView stepDescView = view.findViewById(R.id.v_step_desc);
        IconicsTextView tvErrorMsg = view.findViewById(R.id.v_error_msg);
        // The error card is shown only for a non-empty message. IconicsTextView renders the braced
        // token in front of the message as an icon.
        view.findViewById(R.id.v_error_msg_card).setVisibility(TextUtils.isEmpty(errMsg) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(errMsg)) {
            tvErrorMsg.setText("{cmd-information} " + errMsg);
        }
        int[] imgResIds;
        int[] stepNumbers;
        int[] stepDescResIds;
        if (isLegacy) {
            imgResIds = new int[]{R.drawable._libsaf_gd_sdcard_1, R.drawable._libsaf_gd_sdcard_2, R.drawable._libsaf_gd_sdcard_3, R.drawable._libsaf_gd_sdcard_4};
            stepNumbers = new int[]{1, 2, 3, 4};
            // An entry of 0 means that step shows no description. Each array must have as many
            // entries as the image array.
            stepDescResIds = new int[]{R.string._libsaf_gd_sdcard_steps_1, 0, R.string._libsaf_gd_sdcard_steps_2, R.string._libsaf_gd_sdcard_steps_3};
        } else {
            imgResIds = new int[]{R.drawable._libsaf_gd_sdcard_2, R.drawable._libsaf_gd_sdcard_3, R.drawable._libsaf_gd_sdcard_4};
            stepNumbers = new int[]{1, 2, 3};
            stepDescResIds = new int[]{0, R.string._libsaf_gd_sdcard_steps_2, R.string._libsaf_gd_sdcard_steps_3};
        }
        // Every dialog opening builds a new view, so the previous guide thread is stopped first.
        // Otherwise it would keep updating the views of a dismissed dialog.
        if (this.guideThread != null) {
            this.guideThread.stopGuide();
        }
        // Each step is shown for 3500 ms. With four steps a round takes 4 × 3500 + 1750 = 15750
        // ms, and the thread stops after 50 rounds.
        this.guideThread = new LibSAFStepGuideThread(this.activity, imageView, imgResIds, stepNumView, stepNumbers, stepDescView, stepDescResIds, 3500);
        this.guideThread.start();
        return view;
    }

    public void handleActivityResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            Logger.debug("LibSAF", "onActivityResult_microSdcardPermission: RESULT_OK");
            Uri treeUri = intent.getData();
            Logger.debug("LibSAF", "onActivityResult_microSdcardPermission: treeUri is " + treeUri.toString());
            File dir = StorageUtil.uriToFile(this.activity, treeUri);
            String removableSdcardPath = StorageUtil.getRemovableSdcardPath(this.activity);
            // The picked tree must resolve to exactly the removable card root. A subfolder of the
            // card maps to a longer path and fails the equals check. Internal storage is rejected,
            // and so is any pick when no distinct removable card is found.
            if (dir == null || TextUtils.isEmpty(removableSdcardPath) || !new File(removableSdcardPath).equals(dir)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getResString(R.string._libsaf_incorrect_dir));
                stringBuilder.append(": ");
                stringBuilder.append(dir == null ? "" : dir.getAbsolutePath());
                showToastError(stringBuilder.toString());
                // The dialog is reopened with a reason explaining why the pick was rejected.
                showMicroSdcardPermissionDialog(getDirErrorMessage(dir));
                return;
            }
            Logger.debug("LibSAF", "onActivityResult_microSdcardPermission: req dir is micro sdcard dir root");
            // Keep only the read/write grant flags.
            this.activity.getContentResolver().takePersistableUriPermission(treeUri, intent.getFlags() & 3);
            // The old value is read before it is overwritten so the callback receives both the
            // previous and the new URI.
            String prev = this.prefs.treeUriWithPermissions().get();
            this.prefs.treeUriWithPermissions().put(treeUri.toString());
            onPermissionGranted(prev == null ? null : Uri.parse(prev), treeUri);
            return;
        }
        // A cancel or an empty result reopens the guide dialog instead of reporting onCancel. Only
        // the dialog's Cancel button reports that.
        showToastError(getResString(R.string._libsaf_operation_cancelled));
        showPermissionDialog();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showToastError(String msg) {
        Logger.debug("LibSAF", "showToastError: " + msg);
        Toasty.error(this.activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when the folder could not be mapped, so no error card is shown. A path under
     * the cached card path gets the subfolder message, and any other path gets the
     * internal-storage message.
     */
    private String getDirErrorMessage(File dir) {
        if (dir == null) {
            return null;
        }
        if (StorageUtil.isOnSecondaryStorage(this.activity, dir)) {
            return getResString(R.string._libsaf_do_not_select_subfolder);
        }
        return getResString(R.string._libsaf_do_not_select_internal_storage);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showMicroSdcardPermissionDialog(String errMsg) {
        Logger.debug("LibSAF", "showMicroSdcardPermissionDialog: " + errMsg);
        View view = getSdcardGuideView(errMsg);
        // cancelable(false) together with autoDismiss(false) means only the two buttons close the
        // dialog. Each button dismisses the dialog itself and then picks the next step.
        new MaterialDialog.Builder(this.activity).title(getResString(R.string._libsaf_gd_title)).customView(view, true).cancelable(false).negativeText(android.R.string.cancel).autoDismiss(false).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
                SdcardPermissionHelper.this.onDialogCancel();
            }
        }).positiveText(android.R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
                if (SdcardPermissionHelper.this.guideThread != null) {
                    SdcardPermissionHelper.this.guideThread.stopGuide();
                }
                SdcardPermissionHelper.this.requestMicroSdcardPermission();
            }
        }).show();
    }

    /**
     * Stops the guide and tells the optional callback. Without a callback, cancelling has no
     * further effect.
     */
    protected void onDialogCancel() {
        Logger.debug("LibSAF", "onMicroSdcardPermissionDialog_cancel: Cancelled.");
        if (this.guideThread != null) {
            this.guideThread.stopGuide();
        }
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

    protected void onPermissionGranted(Uri oldFile, Uri newTreeUri) {
        Logger.debug("LibSAF", "microSdcardPermission GRANT succeed. " + newTreeUri);
        if (this.callback != null) {
            this.callback.onGranted(oldFile, newTreeUri);
        }
    }

    private String getResString(int id) {
        return this.activity.getString(id);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * onGranted receives the previously stored tree URI, parsed from the preference, and the newly
     * granted one. onCancel fires only from the dialog's Cancel button.
     */
    public interface ResultCallback {
        void onCancel();

        void onGranted(Uri oldUri, Uri newUri);
    }
}
