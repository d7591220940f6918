/*
 * Stand-in for the AVLoadingIndicatorView library, which the registry does not serve: the
 * platform's indeterminate spinner under the name that the layouts use.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
