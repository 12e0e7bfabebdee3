/*
 * Dims a view to half opacity and disables it together; null views are ignored.
 */
package com.daltemex.icon.util;

import android.view.View;

public class UIHelper {
    public static void setEnableView(View view, boolean enable) {
        if (view == null) {
            return;
        }
        view.setAlpha(enable ? 1.0f : 0.5f);
        view.setEnabled(enable);
    }

}
