package com.baidu.kuai.actionbar;

import android.widget.TextView;

/**
 * Wraps a TextView action; the setters overwrite any text already on the wrapped view.
 */
public class TextAction extends Action<TextView> {

    public TextAction(TextView action) {
        super(action);
    }

    public void setText(int textResouceId) {
        this.getView().setText(textResouceId);
    }

    public void setText(CharSequence text) {
        this.getView().setText(text);
    }
}
