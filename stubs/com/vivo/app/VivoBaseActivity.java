package com.vivo.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;

/**
 * Stand-in for the phone maker's base activity (com.vivo.app.VivoBaseActivity): an Activity whose
 * content sits under a common title bar (a BbkTitleView) that the title-button methods drive. The
 * activity title is the bar's centre text. A subclass that returns false from useVivoCommonTitle()
 * gets its content without the bar.
 */
public class VivoBaseActivity extends Activity {
    private BbkTitleView mTitleView;

    /** The bar exists from the first title call on, so it can be set up before setContentView. */
    private BbkTitleView titleView() {
        if (mTitleView == null) {
            mTitleView = new BbkTitleView(this);
        }
        return mTitleView;
    }

    /** Whether the content is shown under the common title bar. */
    public boolean useVivoCommonTitle() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!useVivoCommonTitle()) {
            super.setContentView(layoutResID);
            return;
        }
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, content, true);
        setContentView(content);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (!useVivoCommonTitle()) {
            super.setContentView(view, params);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        BbkTitleView title = titleView();
        if (title.getParent() != null) {
            ((ViewGroup) title.getParent()).removeView(title);
        }
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleView().setCenterText(title);
    }

    public TextView getTitleCenterView() {
        return titleView().getCenterView();
    }

    public Button getTitleLeftButton() {
        return titleView().getLeftButton();
    }

    public void showTitleLeftButton() {
        titleView().showLeftButton();
    }

    /** BbkTitleView.TITLE_BTN_BACK or a drawable resource. */
    public void setTitleLeftButtonIcon(int icon) {
        titleView().setLeftButtonIcon(icon);
    }

    public void setTitleLeftButtonText(CharSequence text) {
        titleView().setLeftButtonText(text);
    }

    public void setTitleLeftButtonClickListener(View.OnClickListener listener) {
        titleView().setLeftButtonClickListener(listener);
    }

    public void showTitleRightButton() {
        titleView().showRightButton();
    }

    public void hideTitleRightButton() {
        titleView().hideRightButton();
    }

    public void setTitleRightButtonText(CharSequence text) {
        titleView().setRightButtonText(text);
    }

    public void setTitleRightButtonClickListener(View.OnClickListener listener) {
        titleView().setRightButtonClickListener(listener);
    }

    public void setTitleRightButtonEnable(boolean enable) {
        titleView().setRightButtonEnable(enable);
    }

    /** A tap on the title text. */
    public void setOnTitleClickListener(View.OnClickListener listener) {
        titleView().setOnTitleClickListener(listener);
    }

    /** Shows or hides the line under the title bar (reached by reflection). */
    protected void showDivider(boolean show) {
        titleView().showDivider(show);
    }
}
