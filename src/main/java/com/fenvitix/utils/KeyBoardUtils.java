/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package com.fenvitix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
    /** Hides the soft keyboard, whichever view has it. */
    public static void hideInputForce(Activity activity) {
        // When no view has focus, the decor view's window token is used, so hiding still targets
        // this activity's window.
        View focus = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Focuses the field and shows the soft keyboard for it. */
    public static void showInput(Context context, EditText editText) {
        // Focus is requested first so that the input method is attached to this field before it is
        // asked to show.
        editText.requestFocus();
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
