/* Stand-in for com.yanzhenjie:fragment's NoFragment (1.0.1, served by no registry here): the support Fragment that
   Album's fragments extend, shown by a CompatActivity. A fragment gets its own toolbar: its options menu is made in
   the toolbar at once, the toolbar's items go to onOptionsItemSelected and its navigation button goes back. It starts
   other fragments for a result, and finish() hands its own result to the fragment that started it. */
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

public class NoFragment extends Fragment {
    NoFragment requester;
    int requestCode;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle result;
    private Toolbar toolbar;

    public <T extends NoFragment> T fragment(Class<T> cls, Bundle arguments) {
        return ((CompatActivity) getActivity()).fragment(cls, arguments);
    }

    public void startFragmentForResult(NoFragment fragment, int requestCode) {
        ((CompatActivity) getActivity()).startFragment(fragment, this, requestCode);
    }

    /** The result of a fragment this one started for a result, when that one finishes. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public void finish() {
        ((CompatActivity) getActivity()).finishFragment(this);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }

    public void displayHomeAsUpEnabled(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void displayHomeAsUpEnabled(int icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }
}
