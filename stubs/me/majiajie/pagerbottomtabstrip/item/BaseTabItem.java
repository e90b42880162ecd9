/* Stand-in for PagerBottomTabStrip (me.majiajie:pager-bottom-tab-strip), which no registry here serves: one tab of
 * the bar, as NavigationController drives it. */
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseTabItem extends FrameLayout {
    public BaseTabItem(Context context) {
        super(context);
    }

    /** Shows the tab as selected or not. */
    public abstract void setChecked(boolean checked);

    /** Shows number as a badge; 0 or less hides it. */
    public abstract void setMessageNumber(int number);
}
