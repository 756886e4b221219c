package com.zenvevia.tst.apps.extensions;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenvevia.tst.apps.resource.Resource;

import es.dmoral.toasty.Toasty;

import kotlin.jvm.internal.Intrinsics;

public final class ToastKt {

    /**
     * Nothing happens while the fragment has no activity. The event is left unconsumed then, so it
     * can still be shown later.
     */
    public static final void showToast(Fragment fragment, Resource<String> event) {
        Intrinsics.checkParameterIsNotNull(fragment, "$this$showToast");
        Intrinsics.checkParameterIsNotNull(event, "event");
        FragmentActivity activity = fragment.getActivity();
        if(activity != null) {
            // This consumes the event, so a second call with the same event shows nothing.
            String msg = event.takeContent();
            if(msg != null) {
                Resource.Status status = event.getStatus();

                switch (status) {
                    case SUCCESS :
                        Toasty.success(activity, msg).show();
                        return;
                    case ERROR :
                        Toasty.error(activity, msg).show();
                        break;
                    // NORMAL shows as an info toast.
                    default:
                        Toasty.info(activity, msg).show();
                }
            }
        }

    }

    public static final void showToastSuccess(Activity activity, String msg) {
        Intrinsics.checkParameterIsNotNull(activity, "$this$showToastSuccess");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        // A fresh Resource is built, so its content is always shown once.
        showToast(activity, new Resource<String>(Resource.Status.SUCCESS, msg));
    }

    public static final void showToast(Activity activity, Resource<String> event) {
        Intrinsics.checkParameterIsNotNull(activity, "$this$showToast");
        Intrinsics.checkParameterIsNotNull(event, "event");
        // This consumes the event; repeat calls with it show nothing.
        String msg = event.takeContent();
        if(msg != null) {
            Resource.Status status = event.getStatus();


            switch (status) {
                case SUCCESS:
                    Toasty.success(activity, msg).show();
                    break;
                case ERROR:
                    Toasty.error(activity, msg).show();
                    break;
                default:
                    Toasty.info(activity, msg).show();
                    break;
            }
        }

    }

    public static final void showToastError(Activity activity, String msg) {
        Intrinsics.checkParameterIsNotNull(activity, "$this$showToastError");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        showToast(activity, new Resource<String>(Resource.Status.ERROR, msg));
    }

}
