// Stand-in for Android-PickerView (CustomListener), which no registry serves: sets up a picker's own layout once inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
