/*
 * Activity that shows a long toast as soon as it is created and then finishes at once, so it never
 * stays on screen.
 */
package com.nu.art.infra.android.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.nu.art.infra.android.core.infraApi.BaseActivity;

public class ActivityV1_Dummy extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast(Toast.LENGTH_LONG, "cilckeddddd");
        finish();
    }
}
