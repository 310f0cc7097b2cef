/*
 * Wraps an EditText inflated from layout_bottom_line_edit with a line view beneath it, and
 * recolours that line whenever the input gains or loses focus. Every constructor runs initView, so
 * both children exist before any accessor is called. The public methods only forward to the inner
 * EditText.
 */
package com.brimetia.live.liveshow.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brimetia.live.liveshow.R;

/**
 * An input with a line under it; the line turns to the accent colour while the input has focus.
 */
public class BottomLineEditLayout extends LinearLayout {

    private static final int FOCUSED_LINE_COLOR = 0xFFFFC746;
    private static final int NORMAL_LINE_COLOR = 0xFFDCDCDC;

    private EditText editText;
    private View bottomLineView;

    public BottomLineEditLayout(Context context) {
        super(context);
        initView();
    }

    public BottomLineEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomLineEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Attaching to this puts the inflated children inside the vertical LinearLayout; both ids
        // looked up below must exist in that layout, or findViewById returns null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_line_edit, this, true);
        editText = findViewById(R.id.bottomLineEditText);
        bottomLineView = findViewById(R.id.bottomLineView);
        // The input starts unfocused, so the line shows the normal colour until the focus listener
        // first fires.
        bottomLineView.setBackgroundColor(NORMAL_LINE_COLOR);
        editText.setOnFocusChangeListener((v, hasFocus) ->
                bottomLineView.setBackgroundColor(hasFocus ? FOCUSED_LINE_COLOR : NORMAL_LINE_COLOR));
    }

    public String getGetText() {
        return editText.getText().toString();
    }

    /**
     * Reads the same text as getGetText; setSetText is the matching writer.
     */
    public String getSetText() {
        return getGetText();
    }

    public void setSetText(String text) {
        editText.setText(text);
    }

    public void setEditTextClickListener(View.OnClickListener listener) {
        editText.setOnClickListener(listener);
    }

    public int getInputType() {
        return editText.getInputType();
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    /**
     * EditText throws IndexOutOfBoundsException when index is past the current text length, so set
     * the text before the selection.
     */
    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }
}
