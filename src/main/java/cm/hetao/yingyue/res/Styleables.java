package cm.hetao.yingyue.res;

import cm.hetao.yingyue.R;

/**
 * Attribute sets of the project's widgets, read like R.styleable.
 */
public class Styleables {
    /**
     * selectedTab: the tab shown as selected, 0 首页 to 4 更多.
     */
    public static final int[] TabBar = R.styleable.TabBar;
    /**
     * ratio (index 0) and ratioMode (index 1: 0 width drives the size, 1 height).
     */
    public static final int[] RatioLayout = R.styleable.RatioLayout;
}
