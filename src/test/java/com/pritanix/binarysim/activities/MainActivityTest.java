package com.pritanix.binarysim.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pritanix.binarysim.R;
import com.robinhood.ticker.TickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives both byte views as the app shows them: MainActivity with its two fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private View signed;
    private View unsigned;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signed = activity.getSupportFragmentManager().findFragmentById(R.id.signed_fragment).getView();
        unsigned = activity.getSupportFragmentManager().findFragmentById(R.id.unsigned_fragment).getView();
    }

    @Test
    public void startShowsBothViewsAtZero() {
        for (View view : new View[]{signed, unsigned}) {
            assertEquals("00000000", bits(view));
            assertEquals("", text(view));
            assertTrue(view.findViewById(R.id.buttonIncrement).isShown());
            assertTrue(view.findViewById(R.id.buttonDecrement).isShown());
            assertEquals("Simulate", simulateLabel(view));
        }
    }

    @Test
    public void editsLeavingTextOutOfRangeAreRefused() {
        type(unsigned, "300");
        assertEquals("30", text(unsigned));
        type(signed, "-129");
        assertEquals("-12", text(signed));

        field(signed).setText("-128");
        field(signed).getText().delete(0, 1);
        assertEquals("-128", text(signed));
    }

    @Test
    public void anEditInTheMiddleIsJudgedOnTheTextItLeaves() {
        field(unsigned).setText("25");
        type(unsigned, "6");
        assertEquals("25", text(unsigned));
        field(unsigned).getText().insert(0, "1");
        assertEquals("125", text(unsigned));
        assertEquals("01111101", bits(unsigned));
    }

    @Test
    public void aLoneSignIsKeptInTheSignedFieldAndRefusedInTheUnsigned() {
        for (String sign : new String[]{"-", "+"}) {
            field(signed).getText().clear();
            type(signed, sign);
            assertEquals(sign, text(signed));
            field(unsigned).setText(sign);
            assertEquals("", text(unsigned));
        }
    }

    private static EditText field(View view) {
        return view.findViewById(R.id.editText);
    }

    private static String text(View view) {
        return field(view).getText().toString();
    }

    /** Types each key at the end of the field, through its filter as a keyboard would. */
    private static void type(View view, String keys) {
        for (char key : keys.toCharArray()) {
            field(view).getText().append(key);
        }
    }

    private static String simulateLabel(View view) {
        return ((Button) view.findViewById(R.id.button_simulate)).getText().toString();
    }

    private static TickerView bit(View view, int index) {
        return (TickerView) ((LinearLayout) view.findViewById(R.id.bits_layout)).getChildAt(index);
    }

    private static String bits(View view) {
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            bits.append(bit(view, i).getText());
        }
        return bits.toString();
    }
}
