/*
 * Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves; only the
 * members this app calls. The wheel picker is shown as a plain list dialog.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called with the chosen option of each level (this app uses one level). */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
