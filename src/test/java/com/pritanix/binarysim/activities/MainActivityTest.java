/*
 * Builds MainActivity under Robolectric and drives the root views of its signed and unsigned
 * fragments. Each view is worked through its EditText, plus and minus buttons, eight bit
 * TickerViews and simulate button. Each test starts from a fresh activity, so both fields begin
 * blank and every bit reads 0. The main looper's clock is advanced by hand so the timed counting
 * can be checked step by step.
 */
package com.pritanix.binarysim.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pritanix.binarysim.R;
import com.robinhood.ticker.TickerView;

import java.time.Duration;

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
        // setup() carries the activity through create, start and resume, so both fragments have
        // views before they are looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signed = activity.getSupportFragmentManager().findFragmentById(R.id.signed_fragment).getView();
        unsigned = activity.getSupportFragmentManager().findFragmentById(R.id.unsigned_fragment).getView();
    }

    @Test
    public void startShowsBothViewsAtZero() {
        for (View view : new View[]{signed, unsigned}) {
            // Bits read from child 0 to 7. Child 0 is the top bit: -3 shows as 11111101, and
            // flipping child 0 gives 125.
            assertEquals("00000000", bits(view));
            assertEquals("", text(view));
            assertTrue(view.findViewById(R.id.buttonIncrement).isShown());
            assertTrue(view.findViewById(R.id.buttonDecrement).isShown());
            assertEquals("Simulate", simulateLabel(view));
        }
    }

    @Test
    public void typingShowsTheBits() {
        // In eight bits, -3 is 256 - 3 = 253, which is 11111101. 200 is 128 + 64 + 8, which is
        // 11001000.
        type(signed, "-3");
        assertEquals("11111101", bits(signed));
        type(unsigned, "200");
        assertEquals("11001000", bits(unsigned));

        // A lone sign waits for its digits with the last bits; blank shows all 0.
        field(signed).getText().delete(1, 2);
        assertEquals("-", text(signed));
        assertEquals("11111101", bits(signed));
        field(signed).getText().clear();
        field(unsigned).getText().clear();
        assertEquals("00000000", bits(signed));
        assertEquals("00000000", bits(unsigned));
    }

    @Test
    public void editsLeavingTextOutOfRangeAreRefused() {
        // Each key is judged on its own. "30" passes but "300" is above 255, so the last key is
        // dropped; "-129" is below -128 in the same way.
        type(unsigned, "300");
        assertEquals("30", text(unsigned));
        type(signed, "-129");
        assertEquals("-12", text(signed));

        field(signed).setText("-128");
        // Dropping the minus would leave 128, above the signed top of 127, so the delete is
        // undone.
        field(signed).getText().delete(0, 1);
        assertEquals("-128", text(signed));
    }

    @Test
    public void anEditInTheMiddleIsJudgedOnTheTextItLeaves() {
        field(unsigned).setText("25");
        // Appending 6 would make 256 and is refused. A "1" inserted at the front makes 125, which
        // is 01111101.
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
            // setText runs through the field's filter too. With the unsigned range starting at 0,
            // a lone sign is refused and the field stays blank.
            field(unsigned).setText(sign);
            assertEquals("", text(unsigned));
        }
    }

    @Test
    public void plusAndMinusStepWithinTheRange() {
        // Steps stop at each end of the range. A blank signed field counts as 0, so minus gives
        // -1, while a blank unsigned field is left blank by minus.
        assertStep(signed, "126", R.id.buttonIncrement, "127");
        assertEquals("01111111", bits(signed));
        assertStep(signed, "127", R.id.buttonIncrement, "127");
        assertStep(signed, "-128", R.id.buttonDecrement, "-128");
        assertStep(signed, "", R.id.buttonDecrement, "-1");
        assertStep(signed, "", R.id.buttonIncrement, "1");

        assertStep(unsigned, "255", R.id.buttonIncrement, "255");
        assertStep(unsigned, "1", R.id.buttonDecrement, "0");
        assertStep(unsigned, "0", R.id.buttonDecrement, "0");
        assertStep(unsigned, "", R.id.buttonDecrement, "");
        assertStep(unsigned, "", R.id.buttonIncrement, "1");
        assertEquals("00000001", bits(unsigned));
    }

    @Test
    public void tappingABitFlipsItAndTheFieldFollows() {
        // Flipping the top bit of 11111101 gives 01111101, which is 125; flipping it back restores
        // -3. For unsigned, 200 (11001000) becomes 01001000, which is 72.
        field(signed).setText("-3");
        bit(signed, 0).performClick();
        assertEquals("125", text(signed));
        assertEquals("01111101", bits(signed));
        bit(signed, 0).performClick();
        assertEquals("-3", text(signed));
        assertEquals("11111101", bits(signed));

        field(unsigned).setText("200");
        bit(unsigned, 0).performClick();
        assertEquals("72", text(unsigned));
        assertEquals("01001000", bits(unsigned));

        field(signed).setText("");
        // A blank field reads as all zeros. Setting the top bit gives -128 when signed; setting
        // bit 7, the lowest, gives 1 when unsigned.
        bit(signed, 0).performClick();
        assertEquals("-128", text(signed));
        field(unsigned).setText("");
        bit(unsigned, 7).performClick();
        assertEquals("1", text(unsigned));

        // A lone sign is left as is, as + and - leave it.
        field(signed).setText("-");
        // The bits still show the -128 set earlier. The tap changes neither the text nor the bits.
        bit(signed, 7).performClick();
        assertEquals("-", text(signed));
        assertEquals("10000000", bits(signed));
    }

    @Test
    public void simulateCountsUpEvery800msUntilTheTopOrStop() {
        // The first step comes at once on the click and each later step 800 ms apart. A second
        // click stops the run, so idling afterwards adds nothing.
        click(unsigned, R.id.button_simulate);
        assertEquals("1", text(unsigned));
        assertEquals("Stop", simulateLabel(unsigned));
        advance(800);
        assertEquals("2", text(unsigned));
        click(unsigned, R.id.button_simulate);
        assertEquals("Simulate", simulateLabel(unsigned));
        advance(1600);
        assertEquals("2", text(unsigned));

        field(signed).setText("125");
        // From 125 the run steps to 126 at once and to 127 after 800 ms. Reaching the top ends it
        // and the label returns to Simulate.
        click(signed, R.id.button_simulate);
        assertEquals("126", text(signed));
        advance(800);
        assertEquals("127", text(signed));
        assertEquals("Simulate", simulateLabel(signed));

        // A start at the top is refused; one step short, the run ends on its first step.
        click(signed, R.id.button_simulate);
        assertEquals("Simulate", simulateLabel(signed));
        field(signed).setText("126");
        field(unsigned).setText("254");
        for (View view : new View[]{signed, unsigned}) {
            click(view, R.id.button_simulate);
            assertEquals("Simulate", simulateLabel(view));
        }
        advance(1600);
        assertEquals("127", text(signed));
        assertEquals("255", text(unsigned));

        // On a lone sign the run waits for its digits.
        field(signed).setText("-");
        // The run starts on a lone sign without stepping. Once "5" makes the text "-5", the next
        // tick gives -4.
        click(signed, R.id.button_simulate);
        assertEquals("Stop", simulateLabel(signed));
        type(signed, "5");
        advance(800);
        assertEquals("-4", text(signed));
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

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    /**
     * Seeds the field through setText, presses one step button and checks the resulting text.
     */
    private static void assertStep(View view, String from, int button, String expected) {
        field(view).setText(from);
        click(view, button);
        assertEquals(expected, text(view));
    }

    private static String simulateLabel(View view) {
        return ((Button) view.findViewById(R.id.button_simulate)).getText().toString();
    }

    private static TickerView bit(View view, int index) {
        // The bit views are the children of bits_layout in display order, and the code expects
        // each to be a TickerView.
        return (TickerView) ((LinearLayout) view.findViewById(R.id.bits_layout)).getChildAt(index);
    }

    private static String bits(View view) {
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            bits.append(bit(view, i).getText());
        }
        return bits.toString();
    }

    private static void advance(int millis) {
        // Moves the paused main looper's clock forward and runs every callback that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
