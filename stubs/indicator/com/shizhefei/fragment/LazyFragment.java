// Stand-in for shizhefei's LazyFragment: an androidx Fragment whose real content is built only
// when it is first shown. A page counts as shown while it is resumed (the indicator's pager
// adapter resumes only the page on screen). The lazy callbacks run in this order:
// onCreateViewLazy (once per view) -> onFragmentStartLazy -> onResumeLazy each time it is shown,
// onPauseLazy when it is hidden, onDestroyViewLazy when the view goes.
package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class LazyFragment extends Fragment {
    private LayoutInflater inflater;
    private FrameLayout contentView;
    private Bundle savedInstanceState;
    private boolean lazyCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        contentView = new FrameLayout(inflater.getContext());
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!lazyCreated) {
            lazyCreated = true;
            onCreateViewLazy(savedInstanceState);
        }
        onFragmentStartLazy();
        onResumeLazy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lazyCreated) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lazyCreated) {
            lazyCreated = false;
            onDestroyViewLazy();
        }
        contentView = null;
    }

    /** Builds the content the first time the fragment is shown; call setContentView here. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Subclasses build their content here; the base fragment shows an empty page.
    }

    /** Each time the fragment is shown, after onCreateViewLazy. */
    protected void onFragmentStartLazy() {
        // Hook for subclasses; nothing to do in the base fragment.
    }

    /** Each time the fragment is shown and resumed, after onFragmentStartLazy. */
    protected void onResumeLazy() {
        // Hook for subclasses; nothing to do in the base fragment.
    }

    /** When a shown fragment is hidden or paused. */
    protected void onPauseLazy() {
        // Hook for subclasses; nothing to do in the base fragment.
    }

    /** When the view built by onCreateViewLazy is destroyed. */
    protected void onDestroyViewLazy() {
        // Hook for subclasses; nothing to do in the base fragment.
    }

    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, contentView, false));
    }

    public void setContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }
}
