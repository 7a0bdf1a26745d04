// Stand-in for Google Play services' OnFailureListener: called with why a task failed.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
