/* Stand-in for ConvenientBanner (com.bigkoo:convenientbanner), which no registry here serves: page click callback;
 * position indexes the list given to setPages. */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
