/*
 * A two-step screen that attaches device-model tags to a part: step 0 picks a device in the type
 * list, and step 1 searches models by keyword and shows the part's current tags. The part and
 * brand ids come from the intent and go with the DeviceInfoLoader requests. The device picked in
 * typeAdapter filters each search and is sent with each new tag. Search replies refill modelNames
 * and searchResults together, and a clicked suggestion is sent as a new tag. Adding and deleting
 * tags both reload the tag list through loadModels, and the step field drives the title, the
 * visible panel and what back does.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.goods.Device;
import com.eldaren.prints.partsmall.entity.goods.DeviceType;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.goods.adapter.DeviceTagAdapter;
import com.eldaren.prints.partsmall.module.goods.adapter.DeviceTypeAdapter;
import com.eldaren.prints.partsmall.module.goods.adapter.AutoCompleteAdapter;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddGoodsTagActivity extends BaseActivity {
    @BindView(R.id.tv_machine_type)
    TextView mTvMachineType;
    @BindView(R.id.iv_machine_type_choosing)
    ImageView mIvMachineTypeChoosing;
    @BindView(R.id.iv_machine_type_chosen)
    ImageView mIvMachineTypeChosen;
    @BindView(R.id.iv_indicator1)
    ImageView mIvIndicator1;
    @BindView(R.id.tv_machine_model)
    TextView mTvMachineModel;
    @BindView(R.id.iv_machine_model_choosing)
    ImageView mIvMachineModelChoosing;
    @BindView(R.id.iv_indicator2)
    ImageView mIvIndicator2;
    @BindView(R.id.rv_machine_type)
    RecyclerView mRvMachineType;
    @BindView(R.id.ll_choose_machine_type)
    RelativeLayout mLlChooseMachineType;
    @BindView(R.id.ll_choose_machine_num)
    RelativeLayout mLlChooseMachineNum;
    @BindView(R.id.aet_search_model)
    AutoCompleteTextView mAetSearchModel;
    @BindView(R.id.iv_clear_search)
    ImageView mIvClearSearch;
    @BindView(R.id.rv_machine_model)
    RecyclerView mRvMachineModel;
    /**
     * The names shown in the drop-down. It is kept index-aligned with searchResults and starts
     * empty, so the first adapter has no suggestions.
     */
    private String[] modelNames = new String[]{};
    private List<Device> searchResults;
    /**
     * The current step: 0 while choosing the device, 1 while managing model tags. Only
     * showTypeStep and showModelStep set it.
     */
    private int step;
    private int partId, brandId;
    private List<DeviceType> deviceTypes;
    private DeviceTypeAdapter typeAdapter;
    private DeviceTagAdapter modelAdapter;
    private AutoCompleteAdapter modelSearchAdapter;
    private List<Device> models = new ArrayList<>();
    private DeviceInfoLoader deviceLoader;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_goods_tag;
    }

    @Override
    protected void initData(Bundle bundle) {
        ButterKnife.bind(this);
        if (getIntent() == null) {
            ToastUtils.showResToast(R.string.text_extra_error);
        } else {
            // Missing extras leave both ids at -1.
            partId = getIntent().getIntExtra("extra_part_id", -1);
            brandId = getIntent().getIntExtra("extra_brand_id", -1);
            deviceLoader = new DeviceInfoLoader(this);
            // The reply fills typeAdapter, which is created only a few lines below, so this relies
            // on the callback running after initData returns.
            deviceLoader.loadDeviceTypes(new SimpleCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onResult(Object result, String error, String extra) {
                    if (!TextUtils.isEmpty(error)) {
                        ToastUtils.showToast(error);
                    } else {
                        deviceTypes = (List<DeviceType>) result;
                        typeAdapter.setNewData(deviceTypes);
                    }
                }
            });
            searchResults = new ArrayList<>();
            typeAdapter = new DeviceTypeAdapter(AddGoodsTagActivity.this, null);
            modelAdapter = new DeviceTagAdapter(null);
        }
    }

    void onBackClick(View v) {
        goBack();
    }

    @Override
    protected void initViews() {
        // The title-bar back button takes the same path as the system back key. initViews uses the
        // adapters and loader built in initData, so initData must have run with an intent present.
        setBackClick(this::onBackClick);
        mRvMachineType.setAdapter(typeAdapter);
        mRvMachineModel.setAdapter(modelAdapter);
        showStep(0);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);

        mAetSearchModel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                // An empty field sends no request and leaves the last suggestions in place. Each
                // non-empty change sends one query, filtered by the selected device and the brand.
                if (s.length() > 0) {
                    deviceLoader.loadDeviceModels(keyword, typeAdapter.getSelectedDeviceId(), brandId, new SimpleCallback() {
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onResult(Object result, String error, String extra) {
                            if (!TextUtils.isEmpty(error)) {
                                ToastUtils.showToast(error);
                            } else {
                                // searchResults and modelNames are kept index-aligned, and
                                // onSearchItemClick relies on that to turn a clicked name back into
                                // a Device.
                                searchResults = (List<Device>) result;
                                int len = searchResults.size();
                                modelNames = new String[len];
                                for (int i = 0; i < len; i++) {
                                    modelNames[i] = searchResults.get(i).getName();
                                }
                                // A fresh adapter is built for each reply. Its highlight uses the
                                // field's text at reply time, which may be longer than the keyword
                                // this reply answers.
                                modelSearchAdapter = new AutoCompleteAdapter(AddGoodsTagActivity.this, modelNames);
                                modelSearchAdapter.setHighlightChars(mAetSearchModel.getText().toString().toCharArray());
                                mAetSearchModel.setAdapter(modelSearchAdapter);
                                modelSearchAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text to clear.
                if (s.toString().length() > 0) {
                    mIvClearSearch.setVisibility(View.VISIBLE);
                } else {
                    mIvClearSearch.setVisibility(View.GONE);
                }
            }
        });
        modelAdapter.setOnDeleteListener(this::deleteTag);
        mAetSearchModel.setOnItemClickListener(this::onSearchItemClick);
        typeAdapter.setOnTypeSelectedListener(this::selectDevice);
        // Starts with the empty modelNames, so the field has an adapter before any search reply
        // arrives.
        modelSearchAdapter = new AutoCompleteAdapter(this, modelNames);
        mAetSearchModel.setAdapter(modelSearchAdapter);
    }

    void deleteTag(int labelId) {
        // The tag list is reloaded whether or not the server reported an error, so the screen
        // shows what the server now holds.
        deviceLoader.removeTag(partId, labelId, new SimpleCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onResult(Object result, String error, String extra) {
                if (!TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(error);
                }
                loadModels();
            }
        });
    }

    void onSearchItemClick(AdapterView<?> parent, View view, int i, long id) {
        // The drop-down may show the suggestions filtered by the typed text, so the clicked name
        // is looked up in the reply's names, which are index-aligned with searchResults.
        int index = Arrays.asList(modelNames).indexOf(parent.getItemAtPosition(i));
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mAetSearchModel.getWindowToken(), 0);
        // Clearing the field fires onTextChanged with empty text, which sends no search. That
        // keeps searchResults unchanged, so the index still matches it when it is read just below.
        mAetSearchModel.setText("");
        // Example: if the reply held devices A, B and C and the user clicks B, index is 1, and B's
        // id is sent with the part and the selected device.
        deviceLoader.addTag(partId, typeAdapter.getSelectedDeviceId(), searchResults.get(index).getId(), new SimpleCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onResult(Object result, String error, String extra) {
                if (!TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(error);
                } else {
                    loadModels();
                }
            }
        });
    }

    /**
     * Clears the select flag on every device in every type except the one with deviceId, whose
     * flag is left as it is. A choice in one type therefore drops an earlier choice in another,
     * and setNewData redraws the list.
     */
    void selectDevice(int deviceId) {
        for (DeviceType type : deviceTypes) {
            List<Device> devices = type.getDevice_list();
            for (Device device : devices) {
                if (device.getId() != deviceId) {
                    device.setSelect(false);
                }
            }
        }
        typeAdapter.setNewData(deviceTypes);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mAetSearchModel.getWindowToken(), 0);
        // Back from step 1 returns to the device step instead of closing the screen, while back
        // from step 0 closes it. The keyboard is hidden first in both cases.
        switch (step) {
            case 0:
                finish();
                break;
            case 1:
                showStep(step - 1);
                break;
        }
    }

    private void showStep(int step) {
        // Steps other than 0 and 1 are ignored.
        switch (step) {
            case 0:
                showTypeStep();
                break;
            case 1:
                showModelStep();
                break;
        }
    }

    private void showTypeStep() {
        step = 0;
        // The title string is filled with 1 and 2 here; showModelStep passes 2 and 2.
        setMainTitle(getString(R.string.text_goods_add_tag_title, 1, 2));
        mLlChooseMachineType.setVisibility(View.VISIBLE);
        mTvMachineType.setTextColor(getResources().getColor(R.color.prints_blue));
        mIvIndicator1.setVisibility(View.VISIBLE);
        mIvMachineTypeChoosing.setVisibility(View.VISIBLE);
        mIvMachineTypeChosen.setVisibility(View.GONE);
        mLlChooseMachineNum.setVisibility(View.GONE);
        mTvMachineModel.setTextColor(getResources().getColor(R.color.text_black_66));
        mIvIndicator2.setVisibility(View.GONE);
        mIvMachineModelChoosing.setVisibility(View.GONE);
    }

    private void showModelStep() {
        step = 1;
        setMainTitle(getString(R.string.text_goods_add_tag_title, 2, 2));
        mLlChooseMachineType.setVisibility(View.GONE);
        mTvMachineType.setTextColor(getResources().getColor(R.color.text_black_66));
        mIvIndicator1.setVisibility(View.GONE);
        mIvMachineTypeChoosing.setVisibility(View.GONE);
        mIvMachineTypeChosen.setVisibility(View.VISIBLE);
        mLlChooseMachineNum.setVisibility(View.VISIBLE);
        mTvMachineModel.setTextColor(getResources().getColor(R.color.prints_blue));
        mIvIndicator2.setVisibility(View.VISIBLE);
        mIvMachineModelChoosing.setVisibility(View.VISIBLE);
        // Entering step 1 reloads the part's tags each time, so coming back to it shows fresh
        // data.
        loadModels();
    }

    @OnClick({R.id.iv_clear_search, R.id.btn_add_tag, R.id.btn_next_step})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_search:
                mAetSearchModel.setText("");
                break;
            case R.id.btn_add_tag:
                // Tags are already sent one at a time from onSearchItemClick, so this button only
                // closes the screen.
                finish();
                break;
            case R.id.btn_next_step:
                // Next is ignored until the type list reports a selected id above 0.
                if (typeAdapter.getSelectedDeviceId() > 0) {
                    showStep(1);
                }
                break;
        }
    }

    public void loadModels() {
        // The waiting dialog is closed in both the failure and the result callback.
        showWaitingDialog(true);
        deviceLoader.loadDeviceLabels(partId, new SimpleCallback() {
            @Override
            public void onFailure() {
                closeDialog();
            }

            @Override
            public void onResult(Object result, String error, String extra) {
                closeDialog();
                if (!TextUtils.isEmpty(error)) {
                    ToastUtils.showToast(error);
                } else {
                    // The whole tag list is replaced with the server's reply.
                    models = (List<Device>) result;
                    modelAdapter.setNewData(models);
                }
            }
        });
    }
}
