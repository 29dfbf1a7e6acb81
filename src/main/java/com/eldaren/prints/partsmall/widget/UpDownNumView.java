package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity stepper: "-", an editable number and "+". The number starts at 1 and never goes below
 * 1. Taps on the buttons report onNumChanged, a typed number reports onNumEdited; setNum reports
 * nothing.
 */
public class UpDownNumView extends LinearLayout {

    private static final int MIN_NUM = 1;

    private TextView tvDown;
    private TextView tvUp;
    private EditText etNum;
    private int num = MIN_NUM;
    /**
     * Set while the text is written from code, so the watcher does not report it as typed.
     */
    private boolean settingText;
    private OnChangeListener listener;

    public UpDownNumView(Context context) {
        super(context);
        init(context);
    }

    public UpDownNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        tvDown = createButton(context, "-", padding);
        etNum = new EditText(context);
        etNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        etNum.setSingleLine(true);
        etNum.setGravity(Gravity.CENTER);
        etNum.setMinEms(2);
        tvUp = createButton(context, "+", padding);

        addView(tvDown, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(etNum, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvUp, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvDown.setOnClickListener(this::onDownClick);
        tvUp.setOnClickListener(this::onUpClick);
        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onNumTyped(s.toString());
            }
        });
        showNum();
    }

    private TextView createButton(Context context, String text, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding * 2, padding, padding * 2, padding);
        return button;
    }

    void onDownClick(View v) {
        if (num > MIN_NUM) {
            num--;
            showNum();
            if (listener != null) {
                listener.onNumChanged(num);
            }
        }
    }

    void onUpClick(View v) {
        num++;
        showNum();
        if (listener != null) {
            listener.onNumChanged(num);
        }
    }

    /**
     * An empty, unreadable or too small value keeps the last number until a valid one is typed.
     */
    private void onNumTyped(String text) {
        if (settingText || TextUtils.isEmpty(text)) {
            return;
        }
        int typed;
        try {
            typed = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return;
        }
        if (typed >= MIN_NUM && typed != num) {
            num = typed;
            tvDown.setEnabled(num > MIN_NUM);
            if (listener != null) {
                listener.onNumEdited(num);
            }
        }
    }

    private void showNum() {
        settingText = true;
        etNum.setText(String.valueOf(num));
        etNum.setSelection(etNum.length());
        settingText = false;
        tvDown.setEnabled(num > MIN_NUM);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = Math.max(MIN_NUM, num);
        showNum();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        /**
         * The number was stepped with "-" or "+".
         */
        void onNumChanged(int num);

        /**
         * The number was typed in.
         */
        void onNumEdited(int num);
    }
}
