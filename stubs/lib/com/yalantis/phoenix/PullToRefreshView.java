// Replacement for the Phoenix pull-to-refresh layout: pulling its list down from the top starts a refresh.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A plain ProgressBar at the top marks refreshing, and the list snaps back on release; the Phoenix
 * view instead draws its animated refresh scene above the list and keeps the list pulled down
 * until refreshing ends.
 */
public class PullToRefreshView extends FrameLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar progress;
	private final int touchSlop, threshold;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float startY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		progress.setVisibility(refreshing ? VISIBLE : GONE);
		progress.bringToFront();
	}

	/** The wrapped view: the first child other than the progress bar. */
	private View target() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != progress) {
				return getChildAt(i);
			}
		}
		return progress;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
		}
		return !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& ev.getY() - startY > touchSlop && !target().canScrollVertically(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pull = ev.getY() - startY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			target().setTranslationY(Math.max(0, pull) / 2);
			break;
		case MotionEvent.ACTION_UP:
			if (!refreshing && pull > threshold && !target().canScrollVertically(-1)) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			target().setTranslationY(0);
			break;
		case MotionEvent.ACTION_CANCEL:
			target().setTranslationY(0);
			break;
		}
		return true;
	}
}
