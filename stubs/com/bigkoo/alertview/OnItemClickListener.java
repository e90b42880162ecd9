/* Stand-in for Android-AlertView (com.bigkoo:alertview), which no registry here serves: the button click callback;
 * o is the AlertView, position is -1 for the cancel button, else the button's index (destructive, then others). */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
