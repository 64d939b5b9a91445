/*
 * Inflates activity_main, which holds the signed and unsigned byte fragments; onCreate does
 * nothing else.
 */
package com.pritanix.binarysim.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pritanix.binarysim.R;

/**
 * Shows the signed and the unsigned byte views on one screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
