/*
 * Stand-in for Android-PickerView 4.x (com.contrarywind.interfaces), which no registry serves;
 * only the members this app calls.
 */
package com.contrarywind.interfaces;

/**
 * An item of an options picker: the text shown for it in the wheel.
 */
public interface IPickerViewData {

    String getPickerViewText();
}
