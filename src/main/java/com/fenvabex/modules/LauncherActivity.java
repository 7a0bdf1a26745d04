/*
 * Entry activity that connects the module system to Android. onCreate starts ModuleProvider with
 * this activity and then tells the modules the activity was created. Each later lifecycle
 * callback, activity result and permission result is forwarded to ModuleProvider. Create, resume
 * and results call super first. Pause and destroy reach the modules before super runs.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start: sets ModuleProvider going and forwards the activity's lifecycle and results.
 */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: start() rebuilds the module list, so the onActivityCreate call just
        // after reaches the new modules.
        ModuleProvider.get().start(this);
        ModuleProvider.get().onActivityCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ModuleProvider.get().onActivityResume();
    }

    @Override
    protected void onPause() {
        // The modules pause while the activity has not yet run its own pause.
        ModuleProvider.get().onActivityPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The modules see the destroy before the activity's own teardown runs.
        ModuleProvider.get().onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every module receives every result and decides by request code whether it is meant for
        // it.
        ModuleProvider.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModuleProvider.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
