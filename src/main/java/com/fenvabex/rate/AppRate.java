package com.fenvabex.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenvabex.iap.billing.R;
import com.fenvabex.utils.LogUtils;

/**
 * The dialog that asks the player to rate the game; its rate button opens the game's store page.
 */
public class AppRate {
    /**
     * The dialog opens only when the game asks for it (showRateDialogImmediately), so nothing is
     * counted at the start.
     */
    public static void start(Activity activity) {
        LogUtils.D("AppRate started for " + activity.getPackageName());
    }

    public static void showRateDialogImmediately(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_dialog_cancel, null)
                .show();
    }
}
