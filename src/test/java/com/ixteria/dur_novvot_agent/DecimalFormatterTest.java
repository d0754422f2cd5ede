/*
 * Checks Decimal_formatter in two uses: the static getDecimalFormattedString, which puts a space
 * between groups of three digits before any decimal point, and an instance attached as a text
 * watcher that regroups its EditText after every edit. Text after the point, a suffix, a minus
 * sign, and input without a digit run all pass through unchanged.
 */
package com.ixteria.dur_novvot_agent;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The grouping of amounts in threes that every amount on screen and in the pay fields goes through. */
@RunWith(RobolectricTestRunner.class)
public class DecimalFormatterTest {

    @Test
    public void groupsTheLeadingDigitsInThreesAndRegroupsAFieldWhileTyping() {
        assertEquals("1 250 000", Decimal_formatter.getDecimalFormattedString("1250000"));
        assertEquals("-1 500 000", Decimal_formatter.getDecimalFormattedString("-1500000"));
        // Only the integer part is grouped, so the fraction ".00" and the suffix stay as they
        // were.
        assertEquals("37 000.00 сум", Decimal_formatter.getDecimalFormattedString("37000.00 сум"));
        assertEquals("999", Decimal_formatter.getDecimalFormattedString("999"));
        assertEquals("12.5", Decimal_formatter.getDecimalFormattedString("12.5"));
        assertEquals("", Decimal_formatter.getDecimalFormattedString(""));
        assertEquals("abc", Decimal_formatter.getDecimalFormattedString("abc"));

        EditText field = new EditText(TestSupport.context());
        // The watcher is built with the same field it listens to, so it rewrites that field's own
        // text on each change.
        field.addTextChangedListener(new Decimal_formatter(field));

        field.setText("1234");
        assertEquals("1 234", field.getText().toString());
        field.append("5");
        assertEquals("12 345", field.getText().toString());
        // After regrouping, the cursor sits after the last character: "12 345" is six characters
        // long.
        assertEquals(6, field.getSelectionEnd());
        // Deleting the leading "1" of "12 345" leaves "2 345", which must keep the same grouping.
        field.getText().delete(0, 1);
        assertEquals("2 345", field.getText().toString());
        field.setText("1234.56");
        assertEquals("1 234.56", field.getText().toString());
    }
}
