/*
 * Wraps an ImageView as an action and lets callers change its picture either from a drawable
 * resource ID or from a Drawable object.
 */
package com.baidu.kuai.actionbar;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageAction extends Action<ImageView> {

    public ImageAction(ImageView view) {
        super(view);
    }

    public void setImage(int imageResourceId) {
        this.getView().setImageResource(imageResourceId);
    }

    public void setImage(Drawable imageDrawable) {
        this.getView().setImageDrawable(imageDrawable);
    }
}
