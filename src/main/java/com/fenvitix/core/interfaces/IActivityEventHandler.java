package com.fenvitix.core.interfaces;

import android.content.Intent;

/**
 * Takes the activity's results and destroy, as a LifeCycleObserver hands them on.
 */
public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
