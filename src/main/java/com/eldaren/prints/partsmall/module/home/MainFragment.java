/*
 * Shows the home feed: a pull-to-refresh list of modules, an optional floating button and a
 * new-message dot. Loading is a two-step chain through HomeRepository. A "get_home_info" reply
 * supplies the float button and home layout, which are stored, and its success sends a
 * "get_home_news_info" request. The news result is merged with the stored layout in bindModulars
 * and handed to the adapter. The chain starts from onViewReady, from a pull-down and from a
 * 25-minute timer. The EventBus subscription and onResume keep the message dot in step with
 * AppPreferences.
 */
package com.eldaren.prints.partsmall.module.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseFragment;
import com.eldaren.prints.partsmall.entity.home.FloatButtonInfo;
import com.eldaren.prints.partsmall.entity.home.HomeInfo;
import com.eldaren.prints.partsmall.entity.home.HomeNews;
import com.eldaren.prints.partsmall.entity.home.Modular;
import com.eldaren.prints.partsmall.entity.home.TypeTopInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.module.home.adapter.HomeAdapter;
import com.eldaren.prints.partsmall.utils.AnalyticsUtils;
import com.eldaren.prints.partsmall.utils.TimeUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements View.OnClickListener, DataCallback {

    @Override
    protected int getContentViewId() {
        return R.layout.fra_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        requester = new HomeRepository();
        modulars = new ArrayList<>();
        adapter = new HomeAdapter(getContext(), modulars);
    }

    @Override
    protected void initViews(View rootView) {
        ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        mIvNewMsg.setVisibility(AppPreferences.getInstance().hasNewMsg() ? View.VISIBLE : View.GONE);

        mPtrMain.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag may have changed while another screen was on top, so it is read again on every
        // resume.
        mIvNewMsg.setVisibility(AppPreferences.getInstance().hasNewMsg() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        mPtrMain.setOnRefreshListener(this::onRefresh);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();

        requester.loadHomeInfo(activity, "get_home_info", this);
        // 设置定时刷新任务
        refreshTimer.schedule(refreshTask, 1500000, 1500000);
    }

    /**
     * Created with no looper argument, this handler runs messages on the thread that built the
     * fragment; what == 1 is the only message it acts on.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                requester.loadHomeInfo(activity, "get_home_info", MainFragment.this);
            }
        }
    };
    Timer refreshTimer = new Timer();
    TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            // The task runs on the Timer's background thread, so it only posts message 1 to
            // refreshHandler instead of calling the repository directly.
            Message message = new Message();
            message.what = 1;
            refreshHandler.sendMessage(message);
        }
    };

    private HomeAdapter adapter;
    private List<Modular> modulars;
    private HomeInfo homeInfo;
    private List<HomeNews> homeNewsList;

    @Override
    public void onData(Object data, int code, String message, String tag) {

        // Every reply, success or not, ends the pull-to-refresh spinner and stamps the update
        // time, so the list never stays in the refreshing state.
        mPtrMain.onRefreshComplete();
        mPtrMain.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.text_refresh_time, TimeUtils.getCurrentTime()));

        if (code == 0) {
            if ("get_home_info".equals(tag)) {
                // For this tag the data is an Object[] with the float button info at index 0 and
                // the HomeInfo at index 1. homeInfo is kept in a field because bindModulars needs
                // it when the news reply arrives.
                Object[] params = (Object[]) data;
                FloatButtonInfo floatButtonInfo = (FloatButtonInfo) params[0];
                homeInfo = (HomeInfo) params[1];
                showFloatButton(floatButtonInfo);
                // 加载首页资讯
                requester.loadHomeNews(activity, "get_home_news_info", this);
            } else if ("get_home_news_info".equals(tag)) {
                homeNewsList = (List<HomeNews>) data;
                // Reached only after both requests succeed. If the first one fails, no news
                // request is sent and the list keeps its previous contents.
                bindModulars(homeInfo, homeNewsList);
            }
        } else {
            // Any non-zero code shows the server message as a toast, and an empty message shows
            // nothing.
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showToast(message);
            }
        }
    }

    @Override
    public void onEmpty() {
        mPtrMain.onRefreshComplete();
    }

    /**
     * A null info hides the button; otherwise its name becomes the label and a click opens the
     * trader chat.
     */
    private void showFloatButton(final FloatButtonInfo floatButtonInfo) {
        if (floatButtonInfo != null) {
            tvFab.setVisibility(View.VISIBLE);
            tvFab.setText(floatButtonInfo.getName());
            tvFab.setOnClickListener(this::onSuspensionClick);
        } else {
            tvFab.setVisibility(View.GONE);
        }
    }

    void onSuspensionClick(View view) {
        AnalyticsUtils.onEvent(getContext(), "prints_mall_main_suspension_btn_click_count");
        Navigator.openTraderChat(getActivity(), false, false);
    }

    /**
     * Rebuilds the shown list in server order, keeping loop-ad, recommended-brand and
     * classification-entry modules and dropping any other type. Loop-ad modules get the news list
     * attached. Each classification entry's TypeTopInfo gets an index counted only among
     * classification entries. For example, [loop ad, classification, brand, classification] gives
     * the two entries 0 and 1. A null HomeInfo, or a null or empty module list, leaves the current
     * list untouched.
     */
    private void bindModulars(HomeInfo homeInfo, List<HomeNews> homeNewsList) {
        if (homeInfo != null) {
            List<Modular> list = homeInfo.getModulars();
            if (list != null && list.size() > 0) {
                modulars.clear();
                int position = 0;
                for (Modular modular : list) {
                    if (modular.getType() == Modular.TYPE_LOOP_AD) {
                        modular.setHomeNews(homeNewsList);
                        modulars.add(modular);
                    } else if (modular.getType() == Modular.TYPE_RECOMMEND_BRAND) {
                        modulars.add(modular);
                    } else if (modular.getType() == Modular.TYPE_CLASSIFICATION_ENTRY) {
                        modulars.add(modular);
                        TypeTopInfo typeTopInfo = modular.getTypeTopInfo();
                        typeTopInfo.setPos(position++);
                    }
                }
                if (modulars.size() > 0) {
                    adapter.setNewData(modulars);
                }
            }
        }
    }

    @OnClick({R.id.tv_main_menu_search, R.id.iv_main_menu_message})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_main_menu_search:
                // 搜索配件
                AnalyticsUtils.onEvent(getContext(), "prints_mall_main_search_click_count");
                activity.startActivity(SearchPartActivity.class);
                break;
            case R.id.iv_main_menu_message:
                // 消息
                AnalyticsUtils.onEvent(getContext(), "prints_mall_main_msg_click_count");
                Navigator.openTraderChat(getActivity(), false, false);
                break;
        }
    }

    @BindView(R.id.tv_main_menu_search)
    TextView tvSearch;
    @BindView(R.id.ptr_main)
    PullToRefreshRecyclerView mPtrMain;
    @BindView(R.id.tv_main_fab)
    TextView tvFab;
    @BindView(R.id.iv_new_msg)
    ImageView mIvNewMsg;
    @BindView(R.id.iv_main_menu_message)
    ImageView ivMessage;

    private HomeRepository requester;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The timed refresh ends with the fragment.
        refreshTimer.cancel();
        // Cancelling the timer stops further posts. Removing pending message 1 drops a reload that
        // is already queued but not yet handled.
        refreshHandler.removeMessages(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageCounter counter) {
        switch (counter.getType()) {
            // Type 17 is the only counter type that refreshes the new-message dot; other types are
            // ignored.
            case 17:
                // 新消息圆点提示
                mIvNewMsg.setVisibility(AppPreferences.getInstance().hasNewMsg() ? View.VISIBLE : View.GONE);
                break;
        }
    }


    /**
     * 下拉刷新回调
     */
    void onRefresh(PullToRefreshBase refreshView) {
        // A pull-down restarts only the first request; the news request follows from onData as
        // usual.
        requester.loadHomeInfo(activity, "get_home_info", this);
    }
}
