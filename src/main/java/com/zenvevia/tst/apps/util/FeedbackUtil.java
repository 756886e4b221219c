/*
 * Static helpers that hand content to other apps through chooser intents. One composes a feedback
 * email with optional file attachments, and another shares backed-up APKs located via
 * BackupFolder. A third turns a byte count into a readable size. Email failures are logged and
 * shown in an alert, while share failures propagate to the caller.
 */
package com.zenvevia.tst.apps.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.zenvevia.tst.apps.R;
import com.zenvevia.tst.apps.apk2.ApkInfo;
import com.zenvevia.tst.apps.log.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedbackUtil {
    public static void sendFeedback(Activity activity) {
        sendEmail(activity, null, null, null);
    }
    /**
     * A null subject falls back to a fixed tag, and content may be null. The message/rfc822 type
     * narrows the chooser toward mail-handling apps.
     */
    public static void sendEmail(Activity activity, String subject, String content, File[] attachments) {
        try {
            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            it.setType("message/rfc822");
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String userEmail = "feedback@mail.example";
            it.putExtra(Intent.EXTRA_EMAIL, new String[]{userEmail});
            it.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "[IIWU] feedback" : subject);
            it.putExtra(Intent.EXTRA_TEXT, content);
            if (null != attachments && attachments.length > 0) {
                ArrayList attachmentUris = new ArrayList();
                for (File file : attachments) {
                    attachmentUris.add(Uri.fromFile(file));
                }

                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
            }

            activity.startActivity(Intent.createChooser(it, "Choose"));
        } catch (Throwable t) {
            Logger.error("Util", "sendEmail: ", t);
            // The alert shows the exception message, which can be null.
            new AlertDialog.Builder(activity).setMessage(t.getMessage()).create().show();
        }
    }

    /**
     * Wraps one item in a list so single and bulk sharing take the same path.
     */
    public static void shareItem(final Context context, final ApkInfo apkInfo) {
        ArrayList<ApkInfo> apkInfoArrayList = new ArrayList<>();
        apkInfoArrayList.add(apkInfo);
        shareItems(context, apkInfoArrayList);
    }

    public static void shareItems(final Context context, final List<ApkInfo> apkInfoList) {
        Logger.debug("Util", "send file: " + apkInfoList.size());
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("application/vnd.android.package-archive");
        // On N and later, setFlags replaces every flag and leaves only the read grant; before N,
        // NEW_TASK is added next to the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ArrayList<Uri> apkUris = new ArrayList();
        for (ApkInfo apkInfo : apkInfoList) {
            // Items with no source dir, no backup file or no URI scheme are skipped silently, so
            // the chooser can open with an empty stream list.
            if (apkInfo == null || TextUtils.isEmpty(apkInfo.getSourceDir())) {
                continue;
            }
            final DocumentFile backupFile = BackupFolder.INSTANCE.getBackupFile(context, apkInfo.getPackageName(),
                    apkInfo.getVersionCode());
            if (backupFile == null || backupFile.getUri().getScheme() == null) {
                continue;
            }
            boolean isFromFileUri = backupFile.getUri().getScheme().equals(ContentResolver.SCHEME_FILE);
            Uri uri = backupFile.getUri();
            // file:// URIs cannot be shared with other apps from Android N on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isFromFileUri) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie in a path it exposes, or getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, "com.zenvevia.tst.apps.provider",
                        new File(backupFile.getUri().getPath()));
            }
            apkUris.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, apkUris);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.dialogs_share_with)));
    }

    static final String[] SIZE_UNITS = { "B", "kB", "MB", "GB", "TB" };
    /**
     * Returns "0" for zero or negative lengths; otherwise it scales by powers of 1024 with at most
     * one decimal. Example: for 1536, log10 ratio ≈ 1.058 gives digitGroups 1, and 1536/1024 = 1.5
     * gives "1.5 kB".
     */
    public static String formatFileSize(long length) {
        if(length <= 0) {
            return "0";
        }

        final double value = length;
        try {
            // Lengths of 1024^5 or more give digitGroups 5 or 6, past the unit table; the index
            // exception is caught and the plain byte count is returned.
            int digitGroups = (int) (Math.log10(value) / Math.log10(1024));
            return new StringBuilder().append(
                    new DecimalFormat("#,##0.#").format(value / Math.pow(1024, digitGroups))
            ).append(" ")
                    .append(SIZE_UNITS[digitGroups]).toString();
        }catch (Throwable t) {
            return "" + length + " B";
        }
    }
}
