/*
 * Extension helpers that inspect a Uri or a Throwable. They tell file URIs from document-tree
 * URIs, turn either kind into a DocumentFile, and read the class name at the top of a stack trace.
 */
package com.zenvevia.tst.apps.extensions;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class UriKt {

    /**
     * Takes the first stack frame, which is where the throwable was created, and returns its class
     * name; an empty trace gives null.
     */
    public static final String callerClassName(Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "$this$stackTraceClassName");
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        Intrinsics.checkExpressionValueIsNotNull(stackTrace, "this.stackTrace");
        StackTraceElement element = kotlin.collections.ArraysKt.firstOrNull(stackTrace);
        String className;
        if(element != null) {
            className = element.getClassName();
        } else {
            className = null;
        }

        return className;
    }

    public static final boolean isTreeUri(Uri uri) {
        Intrinsics.checkParameterIsNotNull(uri, "$this$isTreeUri");
        String uriString = uri.toString();
        Intrinsics.checkExpressionValueIsNotNull(uriString, "this.toString()");
        return kotlin.text.StringsKt.contains(uriString, "/tree/", false);
    }

    public static final DocumentFile toDocumentFile(Uri uri, Context context) {
        Intrinsics.checkParameterIsNotNull(uri, "$this$toDocumentFile");
        Intrinsics.checkParameterIsNotNull(context, "context");
        DocumentFile documentFile = null;
        // Only two kinds are handled: the file scheme becomes a file-backed DocumentFile, and a
        // path starting with /tree/ becomes a tree DocumentFile. Anything else, such as a content
        // URI with path /document/1, returns null.
        boolean matches = Intrinsics.areEqual(uri.getScheme(), "file");
        if(matches) {
            documentFile = DocumentFile.fromFile(new File(uri.getPath()));
        } else {
            String path = uri.getPath();
            if(path != null) {
                matches = kotlin.text.StringsKt.startsWith(path, "/tree/", false);
                if(matches) {
                    documentFile = DocumentFile.fromTreeUri(context, uri);

                }
            }
        }

        return documentFile;
    }

    public static final boolean isFileUri(Uri uri) {
        Intrinsics.checkParameterIsNotNull(uri, "$this$isFileUri");
        return Intrinsics.areEqual(uri.getScheme(), "file");
    }
}
