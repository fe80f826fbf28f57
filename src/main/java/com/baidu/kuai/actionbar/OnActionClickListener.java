package com.baidu.kuai.actionbar;

/**
 * A callback for clicks on an action.
 */
public interface OnActionClickListener {
    /**
     * Called with the action that was clicked; the raw Action type lets one listener serve image
     * and text actions.
     */
    void onClick(Action action);
}
