// Stand-in for Android-PickerView (OptionsPickerView), which no registry serves: a small working replacement.
// One wheel of options; returnData() tells the listener the index on the wheel.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    public OptionsPickerView(PickerOptions options) {
        super(options, 1);
    }

    public void setPicker(List<T> optionsItems) {
        wheels.get(0).setAdapter(new ArrayWheelAdapter<>(optionsItems));
        int selected = options.option1;
        wheels.get(0).setCurrentItem(selected >= 0 && selected < optionsItems.size() ? selected : 0);
    }

    @Override
    public void returnData() {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheels.get(0).getCurrentItem(), 0, 0, clickView);
        }
    }
}
