/*
 * Lets the user cancel one order by choosing a reason from a list fetched from the server or by
 * typing their own. initData reads the order id and total from the intent, and initViews builds
 * the list, shows the total and requests the reasons. The activity is the ResultCallback for both
 * requests and tells the replies apart by tag. The reason list refills the adapter, while a
 * successful cancel posts a type-16 MessageCounter, returns RESULT_OK and finishes. onItemClick
 * records the chosen reason, and submitCancel sends it, falling back to the typed text.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.module.user.adapter.ReasonAdapter;
import com.eldaren.prints.partsmall.module.user.order.model.ReasonModel;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

    public static final String TAG = OrderCancelActivity.class.getSimpleName();
    private UserInfoApiClient orderApi;
    private String orderId;
    /**
     * Text of the selected list reason; null when nothing is picked or when the free-text entry is
     * chosen, which makes submitCancel read the edit box.
     */
    private String reason;
    /**
     * Order total from the intent, 0 if absent, used only for display.
     */
    private long total;
    private ListView listView;
    private EditText otherReasonEdit;
    private Button cancelButton;
    private TextView totalText;
    private ReasonAdapter reasonAdapter;

    /**
     * Tags passed with each request and handed back to onResponse to tell the two replies apart.
     */
    private final String CANCEL_MALL_ORDER = "cancel_mall_order";
    private final String CANCEL_REASON = "cancel_reason";
    /**
     * Starts empty and is replaced by the parsed list, so onItemClick indexes the same list that
     * the adapter shows.
     */
    private List<ReasonModel> reasons = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_cancel;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                orderId = extras.getString("extra_order_id");
                total = extras.getLong("extra_order_total", 0);
            }
            // orderApi is created only when the intent carries extras; without them a toast is
            // shown instead.
            orderApi = new UserInfoApiClient(this);
        } else {
            ToastUtils.showResToast(R.string.text_extra_error);
        }
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_order_cancel);
        setCommonBack();
        listView = findViewById(R.id.list);
        reasonAdapter = new ReasonAdapter(OrderCancelActivity.this, reasons);
        listView.setAdapter(reasonAdapter);
        listView.setOnItemClickListener(this);
        totalText = findViewById(R.id.total_tv);
        totalText.setText(ValidationUtils.formatMoney(this, total));
        otherReasonEdit = findViewById(R.id.other_et);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        loadReasons(true);
    }

    private void loadReasons (boolean isShow) {
        if (isShow) {
            showWaitingDialog(true);
        }
        orderApi.loadCancelReasons(OrderCancelActivity.this, CANCEL_REASON, OrderCancelActivity.this);
    }

    @Override
    public void onResponse(JSONObject obj, int code, String errMsg, String tag) {
        closeDialog();
        if (code == 0) {
            if (CANCEL_REASON.equals(tag)) {
                if (obj != null) {
                    try {
                        if (obj.has("list")) {
                            // A reply with no list key, or one that throws while reading it,
                            // leaves the previous reasons in place; the adapter is refreshed
                            // either way.
                            reasons = new Gson().fromJson(obj.get("list").toString(), new TypeToken<List<ReasonModel>>() {
                            }.getType());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reasonAdapter.setReasons(reasons);
                }
            } else if (CANCEL_MALL_ORDER.equals(tag)) {
                ToastUtils.showResToast(R.string.text_mall_goods_cancel_order_success);
                // MyOrderActivity listens for type 16 and reloads its pages after the cancel.
                EventBus.getDefault().post(new MessageCounter(16));
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Codes -1 to -3 get their own messages only for the cancel request; the reason
            // request only tells -1 apart from every other code.
            if (CANCEL_MALL_ORDER.equals(tag)) {
                if (code == -1) {
                    ToastUtils.showResToast(R.string.text_mall_error1);
                } else if (code == -2) {
                    ToastUtils.showResToast(R.string.text_mall_error5);
                } else if (code == -3) {
                    ToastUtils.showResToast(R.string.text_mall_error2);
                } else {
                    ToastUtils.showResToast(R.string.text_server_error);
                }
            } else {
                if (code == -1) {
                    ToastUtils.showResToast(R.string.text_mall_error1);
                } else {
                    ToastUtils.showResToast(R.string.text_server_error);
                }
            }
        }
    }

    @Override
    public void onFailure() {
        // A transport failure only closes the dialog; neither request shows a message.
        closeDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                submitCancel();
                break;
        }
    }

    private void submitCancel() {
        String otherReason = otherReasonEdit.getText().toString();
        // A listed reason wins over typed text, and the edit box is read only when reason is null
        // or empty. For example, picking a listed reason after typing hides the box and sends the
        // listed reason.
        String sendReason = reason;
        if (TextUtils.isEmpty(sendReason)) {
            sendReason = otherReason;
        }
        if (TextUtils.isEmpty(sendReason)) {
            ToastUtils.showResToast(R.string.text_mall_goods_cancel_order_reason_empty);
        } else {
            showWaitingDialog(true);
            orderApi.cancelOrder(this, orderId, sendReason, CANCEL_MALL_ORDER, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int listSize = reasons.size();
        reasonAdapter.setSelectedIndex(position);
        // The last entry stands for a free-text reason
        if (listSize > 0 && position == listSize - 1) {
            reason = null;
            otherReasonEdit.setVisibility(View.VISIBLE);
        } else {
            otherReasonEdit.setVisibility(View.GONE);
            // Example: with four reasons, tapping index 3 opens the text box, while tapping index
            // 1 stores reasons.get(1).getReason(). A null entry leaves the previous reason
            // unchanged.
            ReasonModel reasonModel = reasons.get(position);
            if (reasonModel != null) {
                reason = reasonModel.getReason();
            }
        }
    }
}
