/*
 * Builds one TextView in code with no layout file: 16 dp padding on each side, converted by
 * display density (32 px at density 2.0), the policy string, and a movement method so the text
 * scrolls itself.
 */
package com.tw.pelrarix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

/**
 * Shows the app's privacy policy as text.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView policy = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        policy.setPadding(padding, padding, padding, padding);
        policy.setText(R.string.privacy_policy);
        policy.setMovementMethod(new ScrollingMovementMethod());
        setContentView(policy);
    }
}
