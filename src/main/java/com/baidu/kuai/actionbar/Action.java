package com.baidu.kuai.actionbar;

import android.view.View;

/**
 * An action of the action bar: holds the view it wraps.
 */
public class Action<V extends View> {

    /**
     * Final, so an action wraps the same view for its whole life.
     */
    private final V view;

    public Action(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
