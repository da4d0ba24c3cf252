/*
 * Reads its rules from the EditTextValidate styleable attributes or from the setters, and isValid
 * applies them in a fixed order to the trimmed text. The focus listener set in the constructor is
 * the only caller here, and it marks the field with its tooltip when focus leaves.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvono.learningtools.geometry.R;

/**
 * A text field that checks its own value: a minimum length, an e-mail address, or a pattern. An
 * empty field passes the e-mail and pattern checks when no minimum length is set. When the field
 * loses focus while invalid, its tooltip is shown as the field's error.
 */
public class EditTextValidate extends AppCompatEditText {
    private int minLength;
    private boolean checkEmail;
    private String pattern;
    private String toolTip;

    public EditTextValidate(Context context) {
        this(context, null);
    }

    public EditTextValidate(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Missing attributes give 0, false and null, which means no checks at all; recycle
            // releases the TypedArray once the values are copied.
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.EditTextValidate);
            minLength = values.getInt(R.styleable.EditTextValidate_minLength, 0);
            checkEmail = values.getBoolean(R.styleable.EditTextValidate_checkEmail, false);
            pattern = values.getString(R.styleable.EditTextValidate_pattern);
            toolTip = values.getString(R.styleable.EditTextValidate_toolTip);
            values.recycle();
        }
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // With no tooltip the field never shows an error, even while it is invalid.
                if (!hasFocus && toolTip != null && !isValid()) setError(toolTip);
            }
        });
    }

    public boolean isValid() {
        // Trimmed first, so "  ab " counts as 2 characters and an address with surrounding spaces
        // can still match.
        String text = getText() == null ? "" : getText().toString().trim();
        if (text.length() < minLength) return false;
        // Reached only when minLength is 0 or less, so an optional field may stay blank without
        // failing the e-mail or pattern check.
        if (text.isEmpty()) return true;
        if (checkEmail && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) return false;
        // String.matches needs the whole text to match: pattern "[0-9]+" accepts "123" but rejects
        // "12a".
        return pattern == null || text.matches(pattern);
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setCheckEmail(boolean checkEmail) {
        this.checkEmail = checkEmail;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }
}
