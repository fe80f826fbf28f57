/*
 * Wraps a TextView as an action whose label can be set either from a string resource ID or from
 * any CharSequence.
 */
package com.baidu.kuai.actionbar;

import android.widget.TextView;

public class TextAction extends Action<TextView> {

    public TextAction(TextView view) {
        super(view);
    }

    public void setText(int textResourceId) {
        this.getView().setText(textResourceId);
    }

    public void setText(CharSequence text) {
        this.getView().setText(text);
    }
}
