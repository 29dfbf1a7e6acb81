/*
 * Abstract base for fragments. onCreateView builds the view from createCustomView or, when that
 * returns null, inflates getContentViewId without attaching it to the container. It then calls
 * initData with the arguments, initViews, initListeners and onViewReady in that order, before
 * returning the view. onAttach keeps the host for subclasses.
 */
package com.eldaren.prints.partsmall.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public final String className = getClassName();
    protected BaseActivity activity;

    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host is not a BaseActivity.
        activity = (BaseActivity) context;
    }

    protected abstract int getContentViewId();

    /**
     * 数据初始化
     */
    protected abstract void initData(Bundle data);

    /**
     * 初始化view
     */
    protected abstract void initViews(View content);

    /**
     * 初始化listeners
     */
    protected abstract void initListeners();

    /**
     * view创建完成后调用
     */
    protected void onViewReady() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A non-null createCustomView is called twice, so an override must return the same view or
        // cheaply build an equal one.
        if (createCustomView(inflater, container) == null) {
            view = inflater.inflate(getContentViewId(), container, false);
        } else {
            view = createCustomView(inflater, container);
        }
        initData(getArguments());
        initViews(view);
        initListeners();
        onViewReady();
        return view;
    }

    /**
     * @Description Create a custom view instead of using resource layout
     */
    protected View createCustomView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
