// Replacement for the SlidingMenu library: wraps the activity's content and shows a left menu over it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final Activity activity;
	private final FrameLayout menuFrame;
	private int mode, touchModeAbove, shadowWidth, behindOffset;
	private Drawable shadow;
	private float fadeDegree;

	public SlidingMenu(Activity activity) {
		super(activity);
		this.activity = activity;
		menuFrame = new FrameLayout(activity);
		menuFrame.setVisibility(GONE);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, activity.getTheme());
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Moves the activity's content view into this layout and puts this layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View view = content.getChildAt(0);
		content.removeView(view);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		addView(menuFrame, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		content.addView(this);
	}

	/** Inflated with the activity as context, so its views and android:onClick handlers belong to it. */
	public void setMenu(int layoutId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(activity).inflate(layoutId, menuFrame, true);
	}

	/**
	 * animate is ignored and the menu appears or vanishes at once, where SlidingMenu slides it in.
	 */
	public void toggle(boolean animate) {
		menuFrame.setVisibility(menuFrame.getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
