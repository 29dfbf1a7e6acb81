/*
 * Shows a list of logistics trace entries for either a whole order or a single package. initData
 * reads the tracking type and number from the intent, and initViews picks the title and empty text
 * by type, attaches the adapter and requests the trace. A successful response has its "trace"
 * array parsed into traces and passed to the adapter, and updateEmptyState then switches between
 * the list and the empty layout.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.adapter.LogisticsTraceAdapter;
import com.eldaren.prints.partsmall.module.user.order.model.LogisticsTrackModel;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPressActivity extends BaseActivity {

	@BindView(R.id.trace_listview)
	ListView            listView;
	@BindView(R.id.empty_layout)
	LinearLayout        empty_layout;
	@BindView(R.id.tv_empty)
	TextView            tv_empty;
	/**
	 * Defaults to 0 (order tracking) when the "key_type" extra is absent; it is sent to the server
	 * with the number.
	 */
	private int                 trackType; //0 看订单物流，1 看包裹物流
	private String              orderNumber;
	/**
	 * Starts empty so updateEmptyState can run before any data arrives; a successful parse
	 * replaces it.
	 */
	private ArrayList<LogisticsTrackModel> traces = new ArrayList<>();
	private LogisticsTraceAdapter adapter;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_order_press;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		ButterKnife.bind(this);
		if(getIntent()!=null && getIntent().getExtras()!=null){
			Bundle bundle = getIntent().getExtras();
			trackType = bundle.getInt("key_type", 0);
			orderNumber = bundle.getString("key_num");
		} else {
			ToastUtils.showResToast(R.string.text_extra_error);
		}
	}

	@Override
	protected void initViews() {
		// Type 0 uses the order titles and empty text; any other value uses the package ones.
		if(trackType == 0){
			setMainTitle(R.string.text_order_track);
			tv_empty.setText(R.string.text_null_press);
		} else {
			setMainTitle(R.string.text_order_track1);
			tv_empty.setText(R.string.text_null_press1);
		}
		setCommonBack();
		adapter = new LogisticsTraceAdapter(this);
		listView.setAdapter(adapter);

		showWaitingDialog(true);
		UserInfoApiClient client = new UserInfoApiClient(this);
		client.loadLogisticsTrack(this, orderNumber, trackType, "get_logistics_track_info", new ResultCallback() {
			@Override
			public void onResponse(JSONObject response, int errCode, String errMsg, String tag) {
				LogUtil.d("xxx", response.toString());
				closeDialog();
				if (errCode == 0) {
					// Responses with another tag are ignored, so the list and empty layout stay as
					// they are.
					if ("get_logistics_track_info".equals(tag)) {
						try {
							traces = new Gson().fromJson(response.getString("trace"), new TypeToken<List<LogisticsTrackModel>>() {}.getType());
							adapter.setTraces(traces);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						updateEmptyState();
					}
				}
			}

			@Override
			public void onFailure() {
				closeDialog();
			}
		});
	}

	private void updateEmptyState() {
		// Both null and an empty list hide the list and show the empty layout.
		if(traces == null || traces.size() == 0){
			listView.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			empty_layout.setVisibility(View.GONE);
		}
	}
}
