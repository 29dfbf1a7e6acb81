/*
 * Abstract base for the app's screens. onCreate sets the layout, asks for dark status-bar icons,
 * enables edge-swipe to close and registers the activity with BaseApplication. It then runs
 * initData, initToolBar and initViews in that order. Toolbar helpers work on views cached by
 * initToolBar and do nothing when the layout has no R.id.toolbar. One LoadingDialog per activity
 * is reused by showDialog and closeDialog, and onDestroy undoes the swipe and application
 * registrations.
 */
package com.eldaren.prints.partsmall.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.widget.dialog.LoadingDialog;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set during construction from the runtime class, so each subclass logs under its own simple
     * name; an override of getClassName runs before the subclass's own fields exist and must not
     * rely on them.
     */
    public final String TAG = getClassName();

    public static final String ACTION_APP_MSG = "action_prints_parts_mall_app_msg";
    public static final String EXTRA_APP_MSG_DATA = "extra_app_msg_data";

    /**
     * Created lazily on the first showDialog and reused afterwards; mIsShowDialog goes true when a
     * show is requested and false on dismiss or closeDialog.
     */
    protected LoadingDialog mDialog = null;
    protected boolean mIsShowDialog = false;
    /**
     * All toolbar views stay null until initToolBar finds R.id.toolbar, which is why every toolbar
     * setter checks mToolbar first.
     */
    private Toolbar mToolbar;
    private ImageView mIvTbBack;
    private TextView mTvTbBack;
    private TextView mTvTbMainTitle;
    private TextView mTvTbSubTitle;
    private TextView mTvTbNext;
    private ImageView mIvTbNextMain;
    private ImageView mIvTbNextMainDot;
    private RelativeLayout mRlTbNextMain;
    private ImageView mIvTbNextAppend;

    public String getClassName() {
        return getClass().getSimpleName();
    }

    protected abstract int getContentViewId();// 返回要显示的布局

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();// 初始化UI

    /**
     * Returns the root of the layout set in onCreate, as the first child of the platform content
     * frame.
     */
    protected View getContentView() {
        ViewGroup content = findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // When bindView returns a view it is called a second time and that second result is used,
        // so an override should return the same view on each call.
        if (bindView() == null) {
            setContentView(getContentViewId());
        } else {
            setContentView(bindView());
        }
        // 状态栏深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only on API 23 and up; this replaces the whole system UI visibility with just the
            // light-status-bar flag, giving dark icons.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // SwipeBackHelper.onCreate must run before getCurrentPage and pairs with the onPostCreate
        // and onDestroy calls below.
        initSwipeBackHelper();
        //每个Activity都存入BaseApplication
        BaseApplication.getInstance().addActivity(this);
        // initData runs before initToolBar, so toolbar setters called from it are ignored;
        // initViews runs after and can use them.
        initData(savedInstanceState);
        initToolBar();
        initViews();

        // Vendor-specific variants for MIUI and Flyme; each fails quietly on other systems and the
        // results are ignored.
        MIUISetStatusBarLightMode(getWindow(), true);
        FlymeSetStatusBarLightMode(getWindow(), true);
    }

    private void initSwipeBackHelper() {
        // 设置手势滑动返回
        SwipeBackHelper.onCreate(this);
        // Swipe-to-close is on with a transparent scrim (colour 0), closes once dragged past 0.8
        // of the width, and moves the previous page along with offset 500.
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeEdge(100)
                .setSwipeEdgePercent(0.1f)
                .setSwipeSensitivity(0.5f)
                .setScrimColor(0)
                .setClosePercent(0.8f)
                .setSwipeRelateEnable(true)
                .setSwipeRelateOffset(500)
                // 监听
                .addListener(new SwipeListener() {
                    // The listener callbacks are empty; add behaviour here to react to edge touch,
                    // scroll progress or closing.
                    @Override
                    public void onEdgeTouch() {
                    }

                    @Override
                    public void onScrollToClose() {
                    }

                    @Override
                    public void onScroll(float percent, int px) {
                    }
                });
    }

    /**
     * @return bind resource layout view should be binded in activity
     * @Description If you want to bind view must override this function
     */
    protected View bindView() {
        // Null tells onCreate to fall back to getContentViewId.
        return null;
    }

    protected void initToolBar() {
        // Looked up on the whole activity; the rest are searched only inside the toolbar, and the
        // setters assume all of them exist once the toolbar does.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mIvTbBack = mToolbar.findViewById(R.id.iv_tb_back);
            mTvTbBack = mToolbar.findViewById(R.id.tv_tb_back);
            mTvTbMainTitle = mToolbar.findViewById(R.id.tv_tb_main_title);
            mTvTbSubTitle = mToolbar.findViewById(R.id.tv_tb_sub_title);
            mTvTbNext = mToolbar.findViewById(R.id.tv_tb_next);
            mIvTbNextMain = mToolbar.findViewById(R.id.iv_tb_next_main);
            mRlTbNextMain = mToolbar.findViewById(R.id.rl_tb_next_main);
            mIvTbNextAppend = mToolbar.findViewById(R.id.iv_tb_next_append);
            mIvTbNextMainDot = mToolbar.findViewById(R.id.iv_new_msg);
        }
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
    }

    protected void setMainTitle(int titleResId) {
        // Ids of 0 or below are ignored, so passing 0 leaves the current title unchanged.
        if (mToolbar != null && titleResId > 0) {
            mTvTbMainTitle.setText(titleResId);
        }
    }

    protected void setMainTitle(String mainTitle) {
        // A null or empty string is ignored, so this cannot clear the title.
        if (mToolbar != null && !TextUtils.isEmpty(mainTitle)) {
            mTvTbMainTitle.setText(mainTitle);
        }
    }

    protected void setSubTitle(int subTitleResId) {
        if (mToolbar != null && subTitleResId > 0) {
            // The subtitle is only ever made visible here; nothing in this class hides it again.
            mTvTbSubTitle.setVisibility(View.VISIBLE);
            mTvTbSubTitle.setText(subTitleResId);
        }
    }

    protected void setSubTitle(String subTitle) {
        if (mToolbar != null && !TextUtils.isEmpty(subTitle)) {
            mTvTbSubTitle.setVisibility(View.VISIBLE);
            mTvTbSubTitle.setText(subTitle);
        }
    }

    /**
     * Hides both the back icon and the back text.
     */
    protected void hideBack() {
        if (mToolbar != null) {
            mIvTbBack.setVisibility(View.GONE);
            mTvTbBack.setVisibility(View.GONE);
        }
    }

    protected void setCommonBack() {
        if (mToolbar != null) {
            mIvTbBack.setVisibility(View.VISIBLE);
            // Keeps the layout's default back icon and just finishes the activity on tap.
            mIvTbBack.setOnClickListener(v -> BaseActivity.this.finish());
        }
    }

    protected void setBackClick(View.OnClickListener onClickListener) {
        if (mToolbar != null) {
            mIvTbBack.setVisibility(View.VISIBLE);
            mIvTbBack.setOnClickListener(onClickListener);
        }
    }

    protected void setBackIcon(int iconResId, View.OnClickListener onClickListener) {
        if (mToolbar != null && iconResId > 0) {
            mIvTbBack.setVisibility(View.VISIBLE);
            mIvTbBack.setImageResource(iconResId);
            mIvTbBack.setOnClickListener(onClickListener);
        }
    }

    protected void setBackText(int textResId, View.OnClickListener onClickListener) {
        if (mToolbar != null && textResId > 0) {
            mTvTbBack.setVisibility(View.VISIBLE);
            mTvTbBack.setText(textResId);
            mTvTbBack.setOnClickListener(onClickListener);
        }
    }

    protected void setBackText(String text, View.OnClickListener onClickListener) {
        if (mToolbar != null && !TextUtils.isEmpty(text)) {
            mTvTbBack.setVisibility(View.VISIBLE);
            mTvTbBack.setText(text);
            mTvTbBack.setOnClickListener(onClickListener);
        }
    }

    /**
     * Hides the next text and the main icon group but leaves the append icon as it is.
     */
    protected void hideNext() {
        if (mToolbar != null) {
            mTvTbNext.setVisibility(View.GONE);
            mRlTbNextMain.setVisibility(View.GONE);
            mIvTbNextMain.setVisibility(View.GONE);
        }
    }

    protected void setNextText(int textResId, View.OnClickListener onClickListener) {
        if (mToolbar != null && textResId > 0) {
            mTvTbNext.setVisibility(View.VISIBLE);
            mTvTbNext.setText(textResId);
            mTvTbNext.setOnClickListener(onClickListener);
        }
    }

    protected void setNextText(String text, View.OnClickListener onClickListener) {
        if (mToolbar != null && !TextUtils.isEmpty(text)) {
            mTvTbNext.setVisibility(View.VISIBLE);
            mTvTbNext.setText(text);
            mTvTbNext.setOnClickListener(onClickListener);
        }
    }

    protected void setNextMainIcon(int iconResId, View.OnClickListener onClickListener) {
        if (mToolbar != null && iconResId > 0) {
            mRlTbNextMain.setVisibility(View.VISIBLE);
            mIvTbNextMain.setImageResource(iconResId);
            mIvTbNextMain.setOnClickListener(onClickListener);
        }
    }

    protected void setNextMainHasDot(boolean hasDot) {
        // The dot is toggled only while the main icon container is visible, so call
        // setNextMainIcon first or this call has no effect.
        if (mToolbar != null && mRlTbNextMain.getVisibility() == View.VISIBLE) {
            mIvTbNextMainDot.setVisibility(hasDot ? View.VISIBLE : View.GONE);
        }
    }

    protected void setNextAppendIcon(int iconResId, View.OnClickListener onClickListener) {
        if (mToolbar != null && iconResId > 0) {
            mIvTbNextAppend.setVisibility(View.VISIBLE);
            mIvTbNextAppend.setImageResource(iconResId);
            mIvTbNextAppend.setOnClickListener(onClickListener);
        }
    }

    public void showWaitingDialog(boolean cancel) {
        // Shows the shared dialog with the standard waiting message; cancel decides whether back
        // or outside touch may dismiss it.
        showDialog(R.string.dialog_waiting, cancel);
    }

    protected void showDialog(int msgres, boolean cancel) {
        String msg = "";

        // If the id cannot be resolved the dialog still opens, with an empty message.
        try {
            msg = getString(msgres);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog(msg, cancel);
    }

    protected void showDialog(String msg, boolean cancel) {
        // A dialog that is already up is dismissed first, then re-shown with the new message and
        // cancel flag; that dismiss fires the listener and clears the flag before it is set again.
        if (mDialog == null) {
            mDialog = new LoadingDialog(BaseActivity.this, msg);
        } else if (mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDialog.setMessage(msg);
        mDialog.setCancelable(cancel);
        if (mDialog != null && !mDialog.isShowing()) {
            // The listener is set on every show and clears the flag however the dialog closes,
            // including a user cancel.
            mDialog.setOnDismissListener(dialog -> mIsShowDialog = false);
            // Showing is skipped for a finishing activity, whose window may already be going away.
            if (!BaseActivity.this.isFinishing()) {
                mDialog.show();
            }
            mIsShowDialog = true;
        }
    }

    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when there was no dialog to dismiss.
        mIsShowDialog = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration made in onCreate.
        SwipeBackHelper.onDestroy(this);
        BaseApplication.getInstance().removeActivity(this);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // A null bundle simply sends the intent without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public boolean hasData(List list) {
        // True only for a non-null list with at least one element.
        return !(list == null || list.size() == 0);

    }

    /**
     * Reads the MIUI dark-mode flag by reflection and calls the window's setExtraFlags(value,
     * mask): darkmode true passes the flag as both value and mask to set it, false passes 0 with
     * that mask to clear it. Returns true only if every reflective step succeeds; on other systems
     * the class lookup throws and the result is false.
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Flips a Flyme bit in the private meizuFlags field of the window attributes, then re-applies
     * them with setAttributes so the window sees the change. For example with value 0b0100 and bit
     * 0b0001, dark gives 0b0101 and light gives 0b0100. Any reflection failure returns false.
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
}
