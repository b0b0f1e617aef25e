package com.contrarywind.interfaces;

/**
 * Stand-in for the wheel-picker library's IPickerViewData: an item that gives the text a picker
 * shows for it.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
