/*
 * Process-wide singleton that both the activity and the native side reach through get(). start()
 * records the activity and its application, replaces the module list with a new GoogleMaxAdsModule
 * and FirebaseLoginModule, and calls onApplicationCreate on each. Every other method passes its
 * call to each module in list order. Before start(), the list is empty, so forwarding does nothing
 * and queries return null.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvabex.ads.googlemax.GoogleMaxAdsModule;
import com.fenvabex.firebase.login.FirebaseLoginModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application, the activity and the modules, and hands the activity's lifecycle and
 * results and the host's messages on to every module.
 */
public class ModuleProvider {
    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    private static final ModuleProvider INSTANCE = new ModuleProvider();

    /**
     * The list order is both the dispatch order and the priority for answers: the ads module is
     * asked before the login module.
     */
    private final List<IModule> modules = new ArrayList<>();
    private Application application;
    private Activity activity;

    public static ModuleProvider get() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The application is held before the modules are built: GoogleMaxAdsModule reads it in a
     * field initializer.
     */
    public void start(Activity activity) {
        this.activity = activity;
        this.application = activity.getApplication();
        // Clearing means a second start, for example from a recreated activity, replaces the old
        // modules instead of keeping them alongside the new ones.
        modules.clear();
        modules.add(new GoogleMaxAdsModule());
        modules.add(new FirebaseLoginModule());
        for (IModule module : modules) {
            // onApplicationCreate is reached from start(), so it runs at activity creation.
            module.onApplicationCreate();
        }
    }

    public void onActivityCreate() {
        for (IModule module : modules) {
            module.onActivityCreate();
        }
    }

    public void onActivityResume() {
        for (IModule module : modules) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (IModule module : modules) {
            module.onActivityPause();
        }
    }

    public void onActivityDestroy() {
        for (IModule module : modules) {
            module.onActivityDestroy();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IModule module : modules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onReceiveCppMessage(int type, String message) {
        for (IModule module : modules) {
            // Each module receives every message and decides by type whether to act on it.
            module.onReceiveCppMessage(type, message);
        }
    }

    /**
     * The first module that answers non-null answers; null when none does.
     */
    public String onReceiveCppMessageAndReturn(int type, String message) {
        for (IModule module : modules) {
            String answer = module.onReceiveCppMessageAndReturn(type, message);
            // For example, if the ads module returns null and the login module returns "x", the
            // answer is "x". An empty string counts as an answer and stops the search.
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }
}
