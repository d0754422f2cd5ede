package com.ixteria.dur_novvot_agent;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the whole part of an amount in threes with spaces, e.g. "1250000" gives "1 250 000". As
 * a TextWatcher it keeps an EditText grouped the same way while the user types.
 */
public class Decimal_formatter implements TextWatcher {
    private EditText editText;

    public Decimal_formatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Regroups from scratch on every change. The text is written back only when it differs, so
     * the setText re-entry ends here and the cursor stays put when nothing moved; otherwise it
     * goes to the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String txt = s.toString();
        String formatted = getDecimalFormattedString(txt.replaceAll(" ", ""));
        if (!formatted.equals(txt)) {
            editText.setText(formatted);
            editText.setSelection(formatted.length());
        }
    }

    /**
     * Only the run of digits at the start, after an optional "-", is grouped; it ends at the
     * first "." or any other non-digit, and the rest is kept as it is. "37000.00 сум" gives
     * "37 000.00 сум", "-1500000" gives "-1 500 000", and text not starting with digits comes back
     * unchanged.
     */
    public static String getDecimalFormattedString(String value) {
        int start = value.startsWith("-") ? 1 : 0;
        int end = start;
        while (end < value.length() && value.charAt(end) >= '0' && value.charAt(end) <= '9') {
            end++;
        }
        String digits = value.substring(start, end);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        return value.substring(0, start) + grouped + value.substring(end);
    }
}
