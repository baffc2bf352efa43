/*
 * Builds a demo screen for the BbkMoveBoolButton switch. onCreate inflates the layout and sets
 * four switches to the four combinations of checked and enabled, and it logs changes on the first
 * switch. It also sets up an ImageView that moves its drawable between checked and unchecked
 * states on click and long click. A button runs a scale animation on a MyImageView and then clicks
 * the first switch. Two public methods, each taking a View, start the gradient demo activities.
 */
package com.evmerel.bbkmoveboolbutton;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.BbkMoveBoolButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class MainActivity extends Activity {

    BbkMoveBoolButton enableCheckedSwitch;
    BbkMoveBoolButton enableUncheckedSwitch;
    BbkMoveBoolButton disableCheckedSwitch;
    BbkMoveBoolButton disableUncheckedSwitch;

    Button dialogButton;

    MyImageView myImageView;
    ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_demo);

        dialogButton = (Button) findViewById(R.id.dialog);

        getResources().getColorStateList(R.color.vigour_switch_ring_begin_color_test);
        getResources().getColorStateList(R.color.vigour_switch_ring_end_color_test);

        getResources().getColorStateList(R.color.vigour_switch_bg_begin_color_test);
        getResources().getColorStateList(R.color.vigour_switch_bg_end_color_test);

        getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color_test);
        getResources().getColorStateList(R.color.vigour_switch_thumb_end_color_test);

        enableCheckedSwitch = (BbkMoveBoolButton) findViewById(R.id.enable_checked);
        // setChecked runs before the change listener is attached below, so the listener is not yet
        // set to receive this initial state.
        enableCheckedSwitch.setChecked(true);
        enableCheckedSwitch.setEnabled(true);

        enableCheckedSwitch.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked) {
                Log.d("GGG", "isChecked:" + isChecked);
            }
        });
        enableUncheckedSwitch = (BbkMoveBoolButton) findViewById(R.id.enable_unchecked);
        enableUncheckedSwitch.setChecked(false);
        enableUncheckedSwitch.setEnabled(true);

        disableCheckedSwitch = (BbkMoveBoolButton) findViewById(R.id.disable_checked);
        disableCheckedSwitch.setChecked(true);
        disableCheckedSwitch.setEnabled(false);

        disableUncheckedSwitch = (BbkMoveBoolButton) findViewById(R.id.disable_unchecked);
        disableUncheckedSwitch.setChecked(false);
        disableUncheckedSwitch.setEnabled(false);

        // The cast needs the layout's img view to be a MyImageView; any other type throws a
        // ClassCastException here.
        myImageView = (MyImageView) findViewById(R.id.img);


        imageView = (ImageView) findViewById(R.id.imageview);
        Drawable drawable = getResources().getDrawable(R.drawable.vigour_btn_radio_light);
        imageView.setImageDrawable(drawable);
        // setImageState with merge set to true adds state_checked to the view's own drawable
        // state, so a state-list drawable shows its checked look from the start.
        int[] stateSet =  {android.R.attr.state_checked};
        imageView.setImageState(stateSet, true);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A negated attribute id does not match state_checked, so the drawable goes back
                // to its unchecked look.
                int[] stateSet = {-android.R.attr.state_checked};
                imageView.setImageState(stateSet, true);
                // Returning true consumes the long press, so the click listener below does not
                // also fire on release and re-check the image.
                return true;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] stateSet = {android.R.attr.state_checked};
                imageView.setImageState(stateSet, true);
            }
        });

        // Animates scaleX from 0 to 1 over 300 ms. The target given to ofFloat is replaced by
        // myImageView two lines down, so the view is scaled and the activity is not.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scaleX",0F, 1F);
        animator.setDuration(300L);
        animator.setTarget(myImageView);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the fraction to 0.8 before start makes each run begin 80% of the way
                // through its time, so only the last 60 ms of the 300 ms play on every click.
                animator.setCurrentFraction(0.8f);
                animator.start();
                // Triggers the first switch's click handling from code right after the animation
                // starts.
                enableCheckedSwitch.performClick();
            }
        });

    }


    @Override
    protected Dialog onCreateDialog(int id) {

        return super.onCreateDialog(id);
    }

    /**
     * Takes the clicked View so the method matches the signature of a layout android:onClick
     * handler; the argument is not read.
     */
    public void LinearGradientView(View view){
        Intent intent = new Intent(this, LinearGradientViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void LinearGradientTextView(View view){
        Intent intent = new Intent(this, LinearGradientTextViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
