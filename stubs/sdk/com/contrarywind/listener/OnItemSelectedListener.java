// Stand-in for Android-PickerView's wheel (OnItemSelectedListener), which no registry serves: told the index a wheel settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
