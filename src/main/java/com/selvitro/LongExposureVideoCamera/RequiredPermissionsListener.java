package com.selvitro.LongExposureVideoCamera;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.m;

/**
 * Stateless completion listener shared through INSTANCE. onComplete only reads
 * MainActivity.REQUIRED_SDK_PERMISSIONS and takes no further action.
 */
public final class RequiredPermissionsListener implements OnCompleteListener {
    public static final RequiredPermissionsListener INSTANCE;

    @Override
    public final void onComplete(m task) {
        String[] permissions = MainActivity.REQUIRED_SDK_PERMISSIONS;
    }

    public RequiredPermissionsListener() {
    }

    static {
        RequiredPermissionsListener listener = new RequiredPermissionsListener();
        INSTANCE = listener;
    }
}
