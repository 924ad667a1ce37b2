/*
 * Sizes a view and places it at fixed x and y coordinates inside an AbsoluteLayout parent by
 * replacing its layout parameters.
 */
package com.norledex.karaoke;

import android.view.View;
import android.widget.AbsoluteLayout;

public class SET_POSITION_BOX {

    private AbsoluteLayout.LayoutParams LP_USE;

    /**
     * A void method rather than a constructor, so it must be called on an existing instance; each
     * call overwrites LP_USE.
     */
    public void SET_POSITION_BOX(View view, int w, int h, int point_x, int point_y) {
        LP_USE = new AbsoluteLayout.LayoutParams(w, h, point_x, point_y);
        view.setLayoutParams(LP_USE);
    }
}
