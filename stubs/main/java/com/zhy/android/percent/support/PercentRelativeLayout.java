// Stand-in for PercentRelativeLayout of hongyangAndroid's percent-support-extends
// (com.zhy:percent-support-extends, not on Maven Central): a plain RelativeLayout; the app only
// finds it, colours it and listens for clicks on it.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
