package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * The Twitter plug-ins' handlers of the activity's results and destroy, by key (1 login, 2 friend);
 * INTLSDK hands them on.
 */
public class TwitterLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<IActivityEventHandler>();
}
