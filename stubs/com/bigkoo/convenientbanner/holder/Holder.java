/* Stand-in for ConvenientBanner (com.bigkoo:convenientbanner), which no registry here serves: a banner page;
 * createView runs first, then UpdateUI binds the page's data. Generic, so raw and Holder<String> both compile. */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
