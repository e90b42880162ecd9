/* Stand-in for com.yanzhenjie:fragment's CompatActivity (1.0.1, served by no registry here): the AppCompatActivity
   that Album's AlbumActivity extends. It keeps a stack of NoFragments in the view fragmentLayoutId() names: a new one
   goes on top and hides the one beneath; finishing the top one shows the one beneath again and hands it the result
   the finished one set, when it was started for a result. Finishing the last one finishes the activity. */
package com.yanzhenjie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class CompatActivity extends AppCompatActivity {
    private final List<NoFragment> stack = new ArrayList<>();

    /** The view the fragments are shown in. */
    protected abstract int fragmentLayoutId();

    @SuppressWarnings("unchecked")
    public <T extends NoFragment> T fragment(Class<T> cls, Bundle arguments) {
        return (T) Fragment.instantiate(this, cls.getName(), arguments);
    }

    public void startFragment(NoFragment fragment) {
        startFragment(fragment, null, 0);
    }

    void startFragment(NoFragment fragment, NoFragment requester, int requestCode) {
        fragment.requester = requester;
        fragment.requestCode = requestCode;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!stack.isEmpty()) {
            transaction.hide(stack.get(stack.size() - 1));
        }
        stack.add(fragment);
        transaction.add(fragmentLayoutId(), fragment).commit();
    }

    /** Finishes the top fragment when another lies beneath it; false when there is none to go back to. */
    public boolean onBackStackFragment() {
        if (stack.size() < 2) {
            return false;
        }
        finishFragment(stack.get(stack.size() - 1));
        return true;
    }

    void finishFragment(NoFragment fragment) {
        stack.remove(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
        if (stack.isEmpty()) {
            transaction.commit();
            setResult(fragment.resultCode);
            finish();
            return;
        }
        transaction.show(stack.get(stack.size() - 1)).commit();
        if (fragment.requester != null) {
            fragment.requester.onFragmentResult(fragment.requestCode, fragment.resultCode, fragment.result);
        }
    }
}
