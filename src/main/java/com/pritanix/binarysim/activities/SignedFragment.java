/*
 * Shows a whole number from -128 to 127 as eight animated binary digits in two's complement, and
 * keeps the text field and the digits in step. Edits flow one way. The buttons, bit taps and the
 * simulation timer all write to the text field, and its watcher parses that text and redraws every
 * digit. A bit tap adds or subtracts that digit's weight, and the leftmost digit weighs -128. The
 * simulation counts up by one every 800 ms through a handler on the UI thread, and it stops at 127
 * or when the view is destroyed.
 */
package com.pritanix.binarysim.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pritanix.binarysim.InputFilterMinMax;
import com.pritanix.binarysim.R;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

/**
 * A simple {@link Fragment} subclass.
 */
public class SignedFragment extends Fragment {

    private static final String TAG = SignedFragment.class.getSimpleName();
    /**
     * Upper bound of the signed 8-bit range; the lower bound -128 is written out as a literal in
     * the filter, in decrement and in the bit weight.
     */
    private final int MAX_VALUE = 127;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Expected to hold eight TickerView children, with child 0 the sign bit and child 7 the ones
     * bit; updateViews and the tap handler rely on that order.
     */
    LinearLayout mBitsLayout;
    EditText mEditText;
    ImageButton mButtonIncrement;
    ImageButton mButtonDecrement;
    Button mButtonSimulate;
    private String mParam1;
    private String mParam2;

    Handler mHandler;
    /**
     * True between startSimulation and stopSimulation; the Simulate button reads it to choose
     * between starting and stopping.
     */
    boolean mIsSimulationRunning;

    public SignedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        mIsSimulationRunning = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_signed, container, false);

        mBitsLayout = rootView.findViewById(R.id.bits_layout);
        mButtonIncrement = rootView.findViewById(R.id.buttonIncrement);
        mButtonDecrement = rootView.findViewById(R.id.buttonDecrement);
        mButtonSimulate = rootView.findViewById(R.id.button_simulate);
        mEditText = rootView.findViewById(R.id.editText);
        // set input filter for edit text
        mEditText.setFilters(new InputFilter[]{new InputFilterMinMax(-128, MAX_VALUE)});

        // Every change to the field, whether typed or set from code, passes through this watcher.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("");

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = mEditText.getText().toString();
                // An empty field shows as all zeros, and a lone sign is skipped because
                // Integer.parseInt would throw on it.
                if (text.equals("")) {
                    updateViews(0);
                } else if (text.equals("-") || text.equals("+")) {
                    // ignore input
                } else {
                    updateViews(Integer.parseInt(text));
                }
            }
        });

        initializeViews();

        // Created on the thread running onCreateView, which is the UI thread, so every queued
        // simulation step runs there.
        mHandler = new Handler();

        return rootView;
    }

    /**
     * Redraws the digits from the low eight bits of result in two's complement, so -3 lights
     * 11111101 and -128 lights 10000000; the true argument animates each change.
     */
    private void updateViews(int result) {
        TickerView bit;
        bit = (TickerView) mBitsLayout.getChildAt(7);
        bit.setText(String.valueOf((result & 1) == 0 ? 0 : 1), true);
        bit = (TickerView) mBitsLayout.getChildAt(6);
        bit.setText(String.valueOf((result & 2) == 0 ? 0 : 1), true);
        bit = (TickerView) mBitsLayout.getChildAt(5);
        bit.setText(String.valueOf((result & 4) == 0 ? 0 : 1), true);
        bit = (TickerView) mBitsLayout.getChildAt(4);
        bit.setText(String.valueOf((result & 8) == 0 ? 0 : 1), true);
        bit = (TickerView) mBitsLayout.getChildAt(3);
        bit.setText(String.valueOf((result & 16) == 0 ? 0 : 1), true);
        bit = (TickerView) mBitsLayout.getChildAt(2);
        bit.setText(String.valueOf((result & 32) == 0 ? 0 : 1), true);
        bit = (TickerView) mBitsLayout.getChildAt(1);
        bit.setText(String.valueOf((result & 64) == 0 ? 0 : 1), true);
        bit = (TickerView) mBitsLayout.getChildAt(0);
        // sign bit: set for any value outside 0..127
        bit.setText(String.valueOf((result & ~0x7f) == 0 ? 0 : 1), true);
    }

    private void initializeViews() {
        initializeByteView();
        initializeButtons();
    }

    private void initializeButtons() {
        mButtonIncrement.setOnClickListener((view) -> {
            increment();
        });

        mButtonDecrement.setOnClickListener((view) -> {
            decrement();
        });

        // A field already at 127 does not start a run, because the first step could not move the
        // value and would stop the run at once.
        mButtonSimulate.setOnClickListener((view) -> {
            if (mIsSimulationRunning) {
                stopSimulation();
            } else if (!mIsSimulationRunning && !mEditText.getText().toString().equals(String.valueOf(MAX_VALUE))) {
                startSimulation();
            }
        });
    }

    /**
     * Adds one to the shown value, capped at 127; an empty field becomes 1 and a lone sign is left
     * unchanged. The digits follow through the text watcher.
     */
    public void increment() {
        String text = mEditText.getText().toString();
        if (text.equals("")) {
            mEditText.setText("1");
        } else if (text.equals("-") || text.equals("+")) {

        } else {
            int result = Integer.parseInt(text);
            if (result < MAX_VALUE) {
                result++;
                mEditText.setText(String.valueOf(result));
            }
        }
    }

    /**
     * Works like increment in the other direction: it subtracts one, floored at -128, and an empty
     * field becomes -1.
     */
    public void decrement() {
        String text = mEditText.getText().toString();
        if (text.equals("")) {
            mEditText.setText("-1");
        } else if (text.equals("-") || text.equals("+")) {

        } else {
            int result = Integer.parseInt(text);
            if (result > -128) {
                result--;
                mEditText.setText(String.valueOf(result));
            }
        }
    }

    /**
     * Sets up each digit view and gives it a tap handler that flips one bit by changing the
     * field's number, not the digit alone.
     */
    private void initializeByteView() {
        TickerView bit;

        for (int i=0; i<mBitsLayout.getChildCount(); i++) {
            bit = (TickerView) mBitsLayout.getChildAt(i);
            bit.setCharacterList(TickerUtils.getDefaultNumberList());
            bit.setTextSize(getResources().getDimension(R.dimen._24sdp));
            bit.setText("0");
            bit.setGravity(Gravity.CENTER);

            bit.setOnClickListener((view) -> {
                int index = mBitsLayout.indexOfChild(view);
                // Child index maps to weight 2^(7-index): index 7 weighs 1, index 1 weighs 64, and
                // index 0 weighs 128 until the next line changes it.
                int weight = (int) Math.pow(2, 7- index);

                // In two's complement the top bit counts as -128, so turning it on from 5 gives 5
                // + (-128) = -123, which is 10000101 with the lower bits kept.
                weight = weight == 128 ? -128 : weight;

                String text = mEditText.getText().toString();
                if (text.equals("-") || text.equals("+")) {
                    // A lone sign is left as is, as increment and decrement leave it.
                    return;
                }

                int currentValue;
                if (!TextUtils.isEmpty(mEditText.getText())) {
                    currentValue = Integer.parseInt(mEditText.getText().toString());
                } else {
                    currentValue = 0;
                }

                TickerView tickerView = (TickerView) view;
                // The digit's current text picks add or subtract. The digit set here is set again
                // by the watcher once the new field text arrives.
                if (tickerView.getText().equals("1")) {
                    tickerView.setText("0");
                    mEditText.setText(String.valueOf(currentValue - weight));
                } else {
                    tickerView.setText("1");
                    mEditText.setText(String.valueOf(currentValue + weight));
                }
            });
        }
    }

    private void startSimulation() {
        // Set before the first step, so a stopSimulation made inside that step leaves the flag
        // false.
        mIsSimulationRunning = true;
        mButtonSimulate.setText("Stop");
        // The first step runs at once on this thread, last, so a stop it makes at the top stands.
        // Later steps come from the handler every 800 ms.
        mSimulator.run();
    }

    @Override
    public void onDestroyView() {
        // The pending step would keep firing on the gone views.
        stopSimulation();
        super.onDestroyView();
    }

    /**
     * removeCallbacks does nothing when no step is queued, so this also works between steps or
     * when no run is active.
     */
    private void stopSimulation() {
        mHandler.removeCallbacks(mSimulator);
        mIsSimulationRunning = false;
        mButtonSimulate.setText("Simulate");
    }

    /**
     * Each step increments once and queues the next step 800 ms later.
     */
    Runnable mSimulator = new Runnable() {
        @Override
        public void run() {
            try {
                increment();
            } finally {
                // Queued before the check so that the stopSimulation below removes this very post;
                // otherwise a step would stay queued after the stop. Because this sits in the
                // finally, the next step is queued even if increment throws.
                mHandler.postDelayed(mSimulator, 800);

                // A lone sign is partial input, not yet a number, so the run waits for its digits.
                String text = mEditText.getText().toString();
                // Integer.valueOf is unboxed for the == against the int bound, so this compares
                // values; from 126 this step makes 127 and ends the run.
                if (!text.equals("-") && !text.equals("+") && Integer.valueOf(text) == MAX_VALUE) {
                    stopSimulation();
                }
            }
        }
    };
}
