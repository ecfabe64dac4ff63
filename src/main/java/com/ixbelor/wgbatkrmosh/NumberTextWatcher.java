/*
 * Reformats an EditText holding a whole number with DecimalFormat after each edit, keeping the
 * cursor the same distance from the end.
 */
package com.ixbelor.wgbatkrmosh;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Regroups the digits of a price field as the user types, e.g. "#,###": 1234567 shows 1,234,567. */
public class NumberTextWatcher implements TextWatcher {
    private final DecimalFormat df;
    private final EditText et;

    public NumberTextWatcher(EditText editText, String pattern) {
        // US symbols make the grouping separator a comma, the character afterTextChanged strips
        // before parsing.
        df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
        et = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is removed while setText runs, since setText would otherwise call
        // afterTextChanged again on its own output.
        et.removeTextChangedListener(this);
        try {
            String digits = s.toString().replace(",", "");
            if (digits.length() > 0) {
                // Cursor kept by distance from the end, e.g. "1234" with cursor at the end gives
                // fromEnd 0 and "1,234" with cursor at 5; a non-digit or a value too big for long
                // throws and leaves the text as typed.
                int fromEnd = s.length() - et.getSelectionEnd();
                String formatted = df.format(Long.parseLong(digits));
                et.setText(formatted);
                et.setSelection(Math.max(0, Math.min(formatted.length(), formatted.length() - fromEnd)));
            }
        } catch (Exception e) {
        }
        et.addTextChangedListener(this);
    }
}
