/*
 * Shows the order-placed screen with a countdown. When it runs out, the screen opens the main
 * screen and closes the activities of its task affinity. initData reads the trader id and order
 * number from the intent and closes the page if either is invalid. initViews shows the first value
 * and posts the first tick, and the handler then re-posts itself each second. Tapping chat or
 * check order sets countdownStopped, opens the chosen screen and finishes with RESULT_OK; the back
 * key is ignored.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.home.MainActivity;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.module.user.order.OrderInfoActivity;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.jude.swipbackhelper.SwipeBackHelper;

public class OrderSuccessActivity extends BaseActivity {
    @BindView(R.id.tv_finish)
    TextView mTvFinish;

    // 每秒倒计时一次，结束后回到首页
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A tick still queued when the page closes does nothing.
                    if (OrderSuccessActivity.this.isFinishing()) {
                        return;
                    }
                    Message nextMsg = Message.obtain();
                    nextMsg.what = 1;
                    // Each message carries the remaining seconds in obj and each tick subtracts
                    // one. Starting from 5, the label reads 4, 3, 2, 1, 0, and the sixth tick, at
                    // -1, goes home about six seconds after the screen opens.
                    int num = (Integer) msg.obj - 1;
                    nextMsg.obj = num;
                    if (num < 0) {
                        OrderSuccessActivity.this.startActivity(MainActivity.class);
                        // finishAffinity closes this activity and those below it with the same
                        // affinity, so back from MainActivity does not return to the checkout
                        // flow.
                        OrderSuccessActivity.this.finishAffinity();
                        return;
                    }
                    StringBuffer countHtml = new StringBuffer();
                    countHtml.append("<font color= '#1D75D9'>&nbsp;").append(num).append("&nbsp;</font>");
                    // The coloured number is the format argument of text_order_success_time, and
                    // Html.fromHtml renders the font tag.
                    OrderSuccessActivity.this.mTvFinish.setText(Html.fromHtml(OrderSuccessActivity.this.getString(R.string.text_order_success_time, countHtml.toString())));
                    // The flag stops rescheduling.
                    if (!OrderSuccessActivity.this.countdownStopped) {
                        OrderSuccessActivity.this.handler.sendMessageDelayed(nextMsg, 1000);
                        return;
                    }
                    // Once stopped, the next tick is simply not posted, so the chain ends; a tick
                    // already queued still runs.
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Set by either button before leaving; only the handler reads it.
     */
    private boolean countdownStopped = false;
    private String orderNum;
    private int traderId;

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        if (getIntent() != null) {
            // Missing extras leave 0 and null, which the check below treats as invalid.
            this.traderId = getIntent().getIntExtra("extra_trader_id", 0);
            this.orderNum = getIntent().getStringExtra("extra_order_num");
        }
        if (this.traderId <= 0 || TextUtils.isEmpty(this.orderNum)) {
            ToastUtils.showResToast(R.string.text_extra_error);
            finish();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_sucess;
    }

    /**
     * This empty override disables the back key, and initViews turns swipe-back off, so the user
     * leaves only through a button or the countdown.
     */
    @Override
    public void onBackPressed() {
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_chat:
                this.countdownStopped = true;
                Navigator.openChat(this, 0, 1, 1, this.traderId, getString(R.string.text_trader));
                setResult(RESULT_OK);
                finish();
                return;
            case R.id.tv_check_order:
                this.countdownStopped = true;
                if (!AppPreferences.getInstance().isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    // Without a login, the order number goes to LoginActivity together with jump
                    // type 2 instead of opening the order directly.
                    bundle.putInt("extra_jump_type", 2);
                    bundle.putString("extra_order_num", this.orderNum);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, OrderInfoActivity.class);
                    // OrderInfoActivity gets the order under key_order_number, a different key
                    // from the one this page read it from.
                    intent.putExtra("key_order_number", this.orderNum);
                    startActivity(intent);
                }
                setResult(RESULT_OK);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_order_success_title);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        Message msg = Message.obtain();
        msg.what = 1;
        // The countdown starts at 5, and the same 5 is written into the label below so the first
        // frame matches the first tick's input.
        msg.obj = 5;
        StringBuffer countHtml = new StringBuffer();
        countHtml.append("<font color= '#1D75D9'>&nbsp;").append(5).append("&nbsp;</font>");
        this.mTvFinish.setText(Html.fromHtml(getString(R.string.text_order_success_time, countHtml.toString())));
        // The first tick fires after one second; the handler schedules the later ones itself.
        this.handler.sendMessageDelayed(msg, 1000);
    }
}
