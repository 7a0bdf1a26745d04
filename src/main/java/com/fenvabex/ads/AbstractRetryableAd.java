package com.fenvabex.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * An ad whose failed load is retried: each startRetry() runs onExecute() 10 s later on the main
 * looper, at most 3 times in a row. The retry counts as running from the first startRetry() until
 * cancelRetry(), which drops a pending run and starts the count again.
 */
public abstract class AbstractRetryableAd {
    private static final long RETRY_DELAY_MS = 10000L;
    private static final int MAX_RETRY_TIME = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            onExecute();
        }
    };
    private boolean retryRunning = false;
    private int retryTime = 0;

    protected void startRetry() {
        retryRunning = true;
        if (isReachMaxRetryTime()) {
            return;
        }
        retryTime++;
        handler.postDelayed(retryTask, RETRY_DELAY_MS);
    }

    protected void cancelRetry() {
        handler.removeCallbacks(retryTask);
        retryRunning = false;
        retryTime = 0;
    }

    protected boolean isRetryTaskRunning() {
        return retryRunning;
    }

    protected boolean isReachMaxRetryTime() {
        return retryTime >= MAX_RETRY_TIME;
    }

    protected abstract void onExecute();
}
