/*
 * Package-private, argument-free dismiss callback linking the preview view, dialog holder and
 * caller.
 */
package com.fenvitix.preview;

interface OnDismissListener {
    void onDismiss();
}
