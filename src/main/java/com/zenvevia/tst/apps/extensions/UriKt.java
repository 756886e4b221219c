package com.zenvevia.tst.apps.extensions;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class UriKt {

    public static final String callerClassName(Throwable stackTraceClassName) {
        Intrinsics.checkParameterIsNotNull(stackTraceClassName, "$this$stackTraceClassName");
        StackTraceElement[] stackTrace = stackTraceClassName.getStackTrace();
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

    public static final boolean isTreeUri(Uri isTreeUri) {
        Intrinsics.checkParameterIsNotNull(isTreeUri, "$this$isTreeUri");
        String uriString = isTreeUri.toString();
        Intrinsics.checkExpressionValueIsNotNull(uriString, "this.toString()");
        return kotlin.text.StringsKt.contains(uriString, "/tree/", false);
    }

    public static final DocumentFile toDocumentFile(Uri toDocumentFile, Context context) {
        Intrinsics.checkParameterIsNotNull(toDocumentFile, "$this$toDocumentFile");
        Intrinsics.checkParameterIsNotNull(context, "context");
        DocumentFile documentFile = null;
        boolean matches = Intrinsics.areEqual(toDocumentFile.getScheme(), "file");
        if(matches) {
            documentFile = DocumentFile.fromFile(new File(toDocumentFile.getPath()));
        } else {
            String path = toDocumentFile.getPath();
            if(path != null) {
                matches = kotlin.text.StringsKt.startsWith(path, "/tree/", false);
                if(matches) {
                    documentFile = DocumentFile.fromTreeUri(context, toDocumentFile);

                }
            }
        }

        return documentFile;
    }

    public static final boolean isFileUri(Uri isFileUri) {
        Intrinsics.checkParameterIsNotNull(isFileUri, "$this$isFileUri");
        return Intrinsics.areEqual(isFileUri.getScheme(), "file");
    }
}
