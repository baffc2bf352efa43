/*
 * Shows the activity_linear_gradient_view layout with no other setup; MainActivity's
 * LinearGradientView method launches this screen.
 */
package com.evmerel.bbkmoveboolbutton;

import android.app.Activity;
import android.os.Bundle;

public class LinearGradientViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linear_gradient_view);

    }
}
