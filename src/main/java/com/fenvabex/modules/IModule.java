package com.fenvabex.modules;

import android.content.Intent;

/**
 * A plug-in module driven by ModuleProvider: the activity's lifecycle and results, and the
 * messages that the game's host side sends by number.
 */
public interface IModule {
    void onApplicationCreate();

    void onActivityCreate();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onReceiveCppMessage(int type, String message);

    String onReceiveCppMessageAndReturn(int type, String message);
}
