package com.zenvevia.tst.apps.extensions;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class UriKt {

    public static final String callerClassName(Throwable stackTraceClassName) {
        Intrinsics.checkParameterIsNotNull(stackTraceClassName, "$this$stackTraceClassName");
        StackTraceElement[] stackTrace = stackTraceClassName.getStackTrace();
        Intrinsics.checkExpressionValueIsNotNull(stackTrace, "this.stackTrace");
        StackTraceElement element = kotlin.p.a_2.b(stackTrace);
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
        return kotlin.y.d_2.a((CharSequence)uriString, (CharSequence)"/tree/", false, 2, null);
    }

    public static final b.e.a.a_2 toDocumentFile(Uri toDocumentFile, Context context) {
        Intrinsics.checkParameterIsNotNull(toDocumentFile, "$this$toDocumentFile");
        Intrinsics.checkParameterIsNotNull(context, "context");
        b.e.a.a_2 documentFile = null;
        boolean matches = Intrinsics.areEqual(toDocumentFile.getScheme(), "file");
        if(matches) {
            documentFile = b.e.a.a_2.a(new File(toDocumentFile.getPath()));
        } else {
            String path = toDocumentFile.getPath();
            if(path != null) {
                matches = kotlin.y.d_2.a((CharSequence)path, (CharSequence)"tree", false, 2, null);
                if(matches) {
                    documentFile = b.e.a.a_2.a(context, toDocumentFile);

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
