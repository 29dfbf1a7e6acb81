/*
 * Lets the user search parts by name as they type and page through the matches. Typing, pull-down
 * and pull-up all end in loadParts, which queries through HomeRepository and reports back to this
 * activity as its SimpleCallback. The shared loadingMore flag tells onResult whether to replace
 * the list or append to it, and the last item's seq serves as the paging cursor. The keyboard's
 * search action opens the full goods list instead, and tapping a row opens that part's detail
 * screen.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.PartInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.module.home.adapter.PartNameAdapter;
import com.eldaren.prints.partsmall.widget.PullToRefreshRecyclerView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class SearchPartActivity extends BaseActivity implements View.OnClickListener, SimpleCallback {

    @BindView(R.id.et_search_part)
    EditText editText;

    @BindView(R.id.recyclerview)
    PullToRefreshRecyclerView recyclerview;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_search_part_cancel)
    TextView tvCancel;

    /**
     * Current results, replaced by a first page or extended by a later one; null until the first
     * non-empty page arrives.
     */
    private List<PartInfo> parts;
    private PartNameAdapter partAdapter;
    private HomeRepository partRepository;
    /**
     * Set by each trigger before a request; onResult appends when it is true and replaces when it
     * is false.
     */
    private boolean loadingMore;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_part;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        partRepository = new HomeRepository();
        partAdapter = new PartNameAdapter(new ArrayList<>());
        // Inflating against the content view with attachToRoot false gives the empty view that
        // parent's layout parameters without adding it there.
        View view = getLayoutInflater().inflate(R.layout.empty_search_part_layout, (ViewGroup) getContentView(), false);
        partAdapter.setEmptyView(view);
        recyclerview.setAdapter(partAdapter);
    }

    @Override
    protected void initViews() {
        initToolBar();
        RecyclerView listView = recyclerview.getRefreshableView();
        listView.setHasFixedSize(true);

        findViewById(R.id.tv_search_part_cancel).setOnClickListener(this);
        // The 300 ms debounce sends one search per pause in typing rather than one per keystroke.
        // Debounce emits on a background scheduler, so events are moved back to the main thread
        // before they touch views.
        RxTextView.textChangeEvents(editText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchTextChanged);

        recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down always restarts at seq 0. An empty name sends no request and ends the
                // refresh at once.
                loadingMore = false;
                String name = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    loadParts(name, 0);
                } else {
                    recyclerview.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadingMore = true;
                String name = editText.getText().toString().trim();
                // Paging needs earlier results, because the last item's seq is the cursor. If the
                // list ends at seq 40, the next request passes 40. Without any, the load ends at once.
                if (parts != null && parts.size() > 0) {
                    PartInfo partInfo = parts.get(parts.size() - 1);
                    loadParts(name, partInfo.getSeq());
                } else {
                    loadingMore = false;
                    recyclerview.onRefreshComplete();
                }
            }
        });
        listView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(SearchPartActivity.this, GoodsDetailActivity.class);
                // position indexes parts directly, so the adapter must show the same list that
                // parts holds.
                intent.putExtra("extra_part_id", parts.get(position).getId());
                startActivity(intent);
            }
        });

        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
    }

    // the first text event is ignored
    private boolean skipInitialChange;

    void onSearchTextChanged(TextViewTextChangeEvent event) {
        if (!skipInitialChange) {
            skipInitialChange = true;
        } else {
            String name = event.text().toString().trim();
            // Typing restarts paging at seq 0; clearing the box empties the shown list in place
            // without a request.
            if (!TextUtils.isEmpty(name)) {
                loadingMore = false;
                loadParts(name, 0);
            } else {
                if (parts != null) {
                    parts.clear();
                    partAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only the search action is consumed; returning false for any other action leaves it to the
     * default handling. The text is passed untrimmed, unlike the other searches here.
     */
    boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String name = editText.getText().toString();
            Navigator.openGoodsListBySearch(this, name);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * A lastSeq of 0 asks for the first page; any other value is the seq of the last shown part.
     */
    private void loadParts(String name, int lastSeq) {
        PartInfo.QueryBuilder builder = new PartInfo.QueryBuilder();
        builder.seq(lastSeq).search(name);
        // When no user is logged in, the device id is sent as the app key.
        if (!AppPreferences.getInstance().isLogin()) {
            builder.appKey(AppPreferences.getInstance().getDeviceId());
        }
        partRepository.searchParts(this, builder, TAG, this);
    }

    @Override
    public void onResult(Object data, String error, String message) {
        if (data != null) {
            List<PartInfo> page = (List<PartInfo>) data;
            // An empty page turns off pull-up but keeps the current list. Otherwise, if 20 parts
            // are shown and a pull-up returns 20 more, loadingMore is true, so they are appended
            // and 40 are shown.
            if (page.size() == 0) {
                recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
                if (!loadingMore) {
                    parts = page;
                } else {
                    parts.addAll(page);
                }
                partAdapter.setNewData(parts);
            }
        } else {
            // Null means no matches; the current list stays on screen and only pull-up is turned
            // off.
            recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // Typing starts a request without a pull, so completion is signalled only when a pull is
        // in progress.
        if (recyclerview.isRefreshing()) {
            recyclerview.onRefreshComplete();
        }
    }

    @Override
    public void onFailure() {
        // Clearing loadingMore means the next success replaces the list rather than appending to
        // it.
        loadingMore = false;
        recyclerview.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        // The cancel button is the only view registered with this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.tv_search_part_cancel:
                finish();
                break;
        }
    }
}
