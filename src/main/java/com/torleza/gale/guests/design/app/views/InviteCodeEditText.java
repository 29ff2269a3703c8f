package com.torleza.gale.guests.design.app.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field for the invitation code: upper-case letters and digits.
 */
public class InviteCodeEditText extends EditText {
    public InviteCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[] {new InputFilter.AllCaps()});
    }
}
