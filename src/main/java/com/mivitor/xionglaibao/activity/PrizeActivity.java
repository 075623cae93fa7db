/*
 * Shows a static screen by inflating the activity_prize layout when created; it keeps no state and
 * handles no input.
 */
package com.mivitor.xionglaibao.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitor.xionglaibao.R;

public class PrizeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize);

    }
}
