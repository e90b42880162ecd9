/* Stand-in for ConvenientBanner (com.bigkoo:convenientbanner), which no registry here serves: makes one Holder per
 * banner page. Generic, so raw implementations returning Object compile too. */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T> {
    T createHolder();
}
