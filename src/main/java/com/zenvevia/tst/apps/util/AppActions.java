/*
 * Static helpers that start other apps through intents, answer questions about the Android
 * version, and find the device's network address. openUrl logs any failure instead of throwing,
 * and openApp does nothing when the package has no launch entry. None of them keeps state, so they
 * can be called in any order.
 */
package com.zenvevia.tst.apps.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zenvevia.tst.apps.apk2.ApkInfo;
import com.zenvevia.tst.apps.log.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class AppActions {
    private AppActions() {
    }

    public static void openUrl(Context context, String url) {
        try {
            // An error from startActivity, such as no app being able to handle the address, is
            // logged rather than thrown.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable t) {
            Logger.error("AppActions", "can't open " + url, t);
        }
    }

    /** The storage permission is asked on Android 6 to 9; later versions keep apps to their own storage. */
    public static boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean isSdcardBackupEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** A folder is chosen with the system picker (ACTION_OPEN_DOCUMENT_TREE, Android 5 on). */
    public static boolean isFolderSelectSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The device's IPv4 address on its network, or the loopback address when it has none. */
    public static String getLocalIp() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, and
            // the first IPv4 address that isn't loopback wins, so with several networks that order
            // decides the result.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure while listing is logged, and the method then returns the loopback
            // address below.
            Logger.error("AppActions", "can't read the network addresses", t);
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public static void openApp(Activity activity, ApkInfo apk) {
        // The launch intent is null for a package with no launcher activity or one that isn't
        // installed, and in that case nothing happens.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(apk.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void shareApp(Activity activity, ApkInfo apk) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, apk.getAppName());
        intent.putExtra(Intent.EXTRA_TEXT, apk.getAppName() + ": market://details?id=" + apk.getPackageName());
        activity.startActivity(Intent.createChooser(intent, apk.getAppName()));
    }
}
