/*
 * Each wheel is a plain ListView in this stub, and a choice is made only by tapping a row, which
 * then shows as checked. The library instead draws scrolling WheelViews, where the choice is the
 * row that stops in the middle.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel-picker library's OptionsPickerView: up to three side-by-side single-choice
 * lists ("wheels"). With setPicker(list, lists) the second wheel shows the sub-list of the first
 * wheel's choice; with setNPicker the wheels are independent. Confirm reports the chosen indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private final int itemVisibleCount;
    private final int contentTextSize;
    private final boolean restoreItem;
    private final int[] options;
    private final List<ListView> wheels = new ArrayList<>();
    private List<T> items1;
    private List<List<T>> linkedItems2;
    private List<T> items2;
    private List<T> items3;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, int itemVisibleCount, int[] options,
                             int contentTextSize, boolean restoreItem, int outSideColor) {
        super(context, outSideColor, null);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.itemVisibleCount = itemVisibleCount;
        this.options = options;
        this.contentTextSize = contentTextSize;
        this.restoreItem = restoreItem;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        linkedItems2 = options2Items;
        items2 = null;
        items3 = null;
        buildWheels();
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        items1 = options1Items;
        linkedItems2 = null;
        items2 = options2Items;
        items3 = options3Items;
        buildWheels();
    }

    public void setSelectOptions(int option1) {
        options[0] = option1;
        showSelection();
    }

    public void setSelectOptions(int option1, int option2) {
        options[0] = option1;
        options[1] = option2;
        showSelection();
    }

    @Override
    protected void returnData(View v) {
        // Unlike the library, which calls the select listener only when one was set, this stub
        // calls it unconditionally, so a null listener throws here on confirm.
        selectListener.onOptionsSelect(options[0], options[1], options[2], v);
    }

    private void buildWheels() {
        contentContainer.removeAllViews();
        wheels.clear();
        int count = items1 == null ? 0 : linkedItems2 != null ? 2 : items2 == null ? 1 : items3 == null ? 2 : 3;
        int rowHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            int column = i;
            ListView wheel = new ListView(context);
            wheel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            wheel.setOnItemClickListener((parent, view, position, id) -> onWheelItemClick(column, position));
            contentContainer.addView(wheel, new LinearLayout.LayoutParams(0, rowHeight * itemVisibleCount, 1f));
            wheels.add(wheel);
        }
        showSelection();
    }

    private void onWheelItemClick(int column, int position) {
        options[column] = position;
        if (column == 0 && linkedItems2 != null) {
            if (restoreItem) {
                options[1] = 0;
            }
            // the second wheel follows the first
            showSelection();
        }
        if (changeListener != null) {
            changeListener.onOptionsSelectChanged(options[0], options[1], options[2]);
        }
    }

    private List<T> columnItems(int column) {
        switch (column) {
            case 0:
                return items1;
            case 1:
                return linkedItems2 != null ? linkedItems2.get(options[0]) : items2;
            default:
                return items3;
        }
    }

    /**
     * Fills each wheel, keeps each index inside its list and scrolls the chosen row into the
     * middle.
     */
    private void showSelection() {
        for (int i = 0; i < wheels.size(); i++) {
            List<T> items = columnItems(i);
            options[i] = Math.max(0, Math.min(options[i], items.size() - 1));
            ListView wheel = wheels.get(i);
            wheel.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels(items)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setTextSize(contentTextSize);
                    return row;
                }
            });
            wheel.setItemChecked(options[i], true);
            wheel.setSelection(Math.max(0, options[i] - itemVisibleCount / 2));
        }
    }

    private List<String> labels(List<T> items) {
        List<String> labels = new ArrayList<>();
        for (T item : items) {
            labels.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        return labels;
    }
}
