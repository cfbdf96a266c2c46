package com.cyvivan.calling;

import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendStandIn;

/** The host's part shared by the start and the tests: the stand-ins the app reaches. */
public final class StartHelper {

    private StartHelper() {
    }

    /** Starts the backend stand-in and grants the manifest's permissions, as a user who accepts them would. */
    public static BackendStandIn startHosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(permissions);
        return BackendStandIn.start();
    }
}
