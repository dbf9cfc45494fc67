package com.fenvitix.fragment;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * A help-centre page: it reloads on retry, and keeps files per user under the app's files.
 */
public class BaseFragment extends Fragment {

    /** Reloads the page's data; the error panel's retry calls it. */
    public void doOnRefresh() {
    }

    /** The folder files/<type>/<name>, made when missing; null when it can't be. */
    public String getFileDirPath(String name, String type) {
        if (getContext() == null) {
            return null;
        }
        File dir = new File(new File(getContext().getFilesDir(), type), name);
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }
}
