/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which no registry here serves:
 * the layout as its listeners see it. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** While true, reaching the bottom no longer calls onLoadMore. */
    void setNoMoreData(boolean noMoreData);
}
