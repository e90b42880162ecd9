/* Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which no registry here serves:
 * called when the content reaches its bottom. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
