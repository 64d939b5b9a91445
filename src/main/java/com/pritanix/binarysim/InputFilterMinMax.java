/*
 * Accepts or undoes each edit to a text field as a whole, judging the full text the edit would
 * leave against the integer range min..max.
 */
package com.pritanix.binarysim;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit through only when the text it would leave is blank, an integer within min..max,
 * or, where min is below 0, a lone "-" or "+" still waiting for its digits.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        // Rebuilds the text as it would read after the edit: the part before dstart, the new
        // characters, then the part from dend on. For example, inserting "1" at 0 into "25" gives
        // "125".
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Integer.parseInt refuses a lone sign, so it passes here only when the range allows
        // negatives. A blank field always passes.
        if (text.isEmpty() || (min < 0 && (text.equals("-") || text.equals("+")))) {
            return null;
        }
        try {
            // A leading "+" parses, and a number beyond int range throws, so both are judged below
            // like any other text.
            int value = Integer.parseInt(text);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not an integer: refused below
        }
        // Putting back what the edit would replace leaves the text as it was.
        return dest.subSequence(dstart, dend);
    }
}
