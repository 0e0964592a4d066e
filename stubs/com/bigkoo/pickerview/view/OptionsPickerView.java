/*
 * Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves; only the
 * members this app calls. The wheel picker is shown as a plain list dialog.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * One-level options picker: a list dialog of the items; a tap reports the item's index as
 * options1 (options2 and options3 are 0, and there is no submit view).
 */
public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> items;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> items) {
        this.items = items;
    }

    /** Items that are IPickerViewData show their picker text, others their toString(). */
    public void show() {
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        new AlertDialog.Builder(context)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap selects the item at once and closes the dialog, while the
                        // library's picker reports only when its submit button is pressed.
                        listener.onOptionsSelect(which, 0, 0, null);
                    }
                })
                .show();
    }
}
