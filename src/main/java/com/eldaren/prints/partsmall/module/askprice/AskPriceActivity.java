/*
 * Collects a price enquiry (name, phone, description and up to three images) and submits it
 * through AskPriceSubmitter. An image goes from the picker to the cropper to UploadHandler, which
 * inserts its path before the trailing ADD_IMAGE_TAG placeholder in imagePaths, the list the
 * adapter shows. On confirm, each local image is uploaded to Qiniu in its own call. The callbacks
 * gather the returned keys into uploadedKeys and, once the count reaches the number started, post
 * MSG_SUBMIT_ASK_PRICE so submitAskPrice runs on the handler's thread. onData or onEmpty then
 * closes the progress dialog and either opens AskPriceResultActivity or shows a failure toast.
 */
package com.eldaren.prints.partsmall.module.askprice;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.QiniuUploader;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.module.askprice.image.AddImageAdapter;
import com.eldaren.prints.partsmall.module.user.CropImageActivity;
import com.eldaren.prints.partsmall.utils.DialogUtil;
import com.eldaren.prints.partsmall.utils.ImagePicker;
import com.eldaren.prints.partsmall.utils.KeyboardUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class AskPriceActivity extends BaseActivity implements DataCallback, AddImageAdapter.ImageActionListener {

    // Placeholder entry that shows the "add image" cell at the end of the list
    private static final String ADD_IMAGE_TAG = "add_image_tag";

    @BindView(R.id.ll_root_layout)
    LinearLayout mLlRootLayout;

    @BindView(R.id.ed_name)
    EditText mEdName;

    @BindView(R.id.ed_phone)
    EditText mEdPhone;

    @BindView(R.id.ed_brand)
    TextView mTvBrand;

    @BindView(R.id.ed_desc)
    EditText mEdDesc;

    @BindView(R.id.btn_submit_ask_price)
    Button mBtnSubmitAskPrice;

    @BindView(R.id.rv_add_img)
    RecyclerView mRvAddImg;

    /**
     * Passed unchanged to every submit; nothing in this class adds to it.
     */
    private List<Integer> categoryIds = new ArrayList<Integer>();
    /**
     * The adapter receives this same list object. It holds the picked image paths, then
     * ADD_IMAGE_TAG as the last entry while fewer than three images are held. The delete code and
     * UploadHandler both change it and then call setNewData.
     */
    private List<String> imagePaths = new ArrayList<String>();
    /**
     * Keys returned by Qiniu in the current round, in callback order; sent as the images argument
     * of submit.
     */
    private List<String> uploadedKeys = new ArrayList<String>();
    private ConfirmDialog confirmDialog;
    private UploadHandler uploadHandler = null;
    /**
     * Counts the callbacks with a non-null response in the current upload round; submission starts
     * when it equals the round's file count.
     */
    private int uploadedCount;
    /**
     * Captured in onClick and read later by submitAskPrice, which may run only after the uploads
     * finish.
     */
    private String name;
    private String phone;
    private String description;
    private AddImageAdapter imageAdapter;
    private AskPriceSubmitter submitter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ask_price;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.tab_main_enquiry);
        setCommonBack();

        // Both must exist before any picker result or upload callback arrives, because those paths
        // use them.
        submitter = new AskPriceSubmitter();
        uploadHandler = new UploadHandler(this);

        // Starting with only the placeholder makes the list show a single add cell.
        imagePaths.add(ADD_IMAGE_TAG);

        imageAdapter = new AddImageAdapter(imagePaths);
        mRvAddImg.setAdapter(imageAdapter);
        imageAdapter.setListener(this);

        // Prefills the fields from the stored user. The text watchers are attached further down,
        // so these setText calls don't reach them and the button state is refreshed explicitly.
        // With no stored user, the button keeps its layout state.
        MineInfo mineInfo = DatabaseHelper.getInstance().getUserInfoDao().findCurrentUser();
        if (null != mineInfo) {
            String phone = mineInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                mEdPhone.setText(phone);
            }
            String name = mineInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                mEdName.setText(name);
            }
            updateSubmitButton();
        }

        mLlRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRootTouch(v, event);
            }
        });

        // Name and phone edits re-check the submit button; the description isn't watched because
        // enabling doesn't depend on it.
        mEdName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
    }

    /**
     * Hides the keyboard for touches that reach the root layout; returning false leaves the event
     * unconsumed.
     */
    boolean onRootTouch(View v, MotionEvent event) {
        KeyboardUtils.hideSoftInput(mEdName);
        return false;
    }

    @OnClick(R.id.btn_submit_ask_price)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_ask_price:
                name = mEdName.getText().toString();
                phone = mEdPhone.getText().toString();
                // The whole string must match: a 1, a digit from 3 to 9, then 9 digits. For
                // example, 13812345678 and 19912345678 pass.
                if (!phone.matches("1[3-9][0-9]{9}")) {
                    ToastUtils.showResToast(R.string.text_ask_price_input_right_phone_number);
                    return;
                }

                // The description is read only after the phone passes, and any text is accepted,
                // including empty.
                description = mEdDesc.getText().toString();

                // Submission waits for the dialog's confirm button, which calls onConfirmClick.
                showConfirmDialog();
                break;
        }
    }

    @Override
    public void onImageClick(View view, int position) {
        // Only the placeholder cell reacts. RxPermissions asks for both permissions and emits a
        // single true only when all of them are granted.
        String imagePath = imagePaths.get(position);
        if (ADD_IMAGE_TAG.equals(imagePath)) {
            RxPermissions.getInstance(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            onCameraPermissionResult(granted);
                        }
                    });
        }
    }

    void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            openImagePicker();
        } else {
            // When permission is denied, DialogUtil shows a permission dialog instead of the
            // picker.
            DialogUtil.showPermissionDialog(this, R.string.text_open_camera_permission, R.string.text_open_app_permission, null);
        }
    }

    @Override
    public void onDelete(int position) {
        // An out-of-range position skips the removal but still runs the placeholder check below.
        // When the removed entry starts with "http", the key at the same index in uploadedKeys is
        // removed too. Exceptions from either removal are printed and ignored.
        int size = imagePaths.size();
        if (position >= 0 && position < size) {
            try {
                String removeSubPath = imagePaths.remove(position);
                if (removeSubPath.startsWith("http")) {
                    uploadedKeys.remove(position);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Puts the placeholder back once a slot is free. Example: [a, b, c] minus index 1 gives
        // [a, c], which has fewer than three entries and ends in an image, so it becomes [a, c,
        // ADD_IMAGE_TAG].
        size = imagePaths.size();
        if (size < 3 && !ADD_IMAGE_TAG.equals(imagePaths.get(size - 1))) {
            imagePaths.add(ADD_IMAGE_TAG);
        }

        imageAdapter.setNewData(imagePaths);
    }

    /**
     * Enabled only when name and phone both contain a non-whitespace character; a phone of three
     * spaces disables it. The phone format is checked later, in onClick.
     */
    private void updateSubmitButton() {
        String name = mEdName.getText().toString();
        String phone = mEdPhone.getText().toString();
        if (TextUtils.isEmpty(name.trim()) || TextUtils.isEmpty(phone.trim())) {
            mBtnSubmitAskPrice.setEnabled(false);
        } else {
            mBtnSubmitAskPrice.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored here, but super still receives every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImagePicker.REQUEST_PICK: {
                    ArrayList<String> imagePaths = data.getStringArrayListExtra(ImagePicker.EXTRA_RESULT);
                    if (null != imagePaths && imagePaths.size() > 0) {
                        // Only the first picked path is used, and it goes to the cropper.
                        openCropper(imagePaths.get(0), true);
                    }
                    break;
                }
                // Request code 1 is the one openCropper uses. The cropped file's path is wrapped
                // in an ArrayList, the type UploadHandler casts to, and posted to it after 50 ms.
                case 1:
                    if (data != null) {
                        String savePath = data.getStringExtra("extra_image_save_path_tag");

                        List<String> imagePaths = new ArrayList<String>();
                        imagePaths.add(savePath);
                        uploadHandler.sendMessageDelayed(uploadHandler.obtainMessage(UploadHandler.MSG_ADD_IMAGES, imagePaths), 50L);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openImagePicker() {
        // Counts the remaining slots as 3 + 1 - size when the placeholder is last. Example: [a,
        // ADD_IMAGE_TAG] gives 3 + 1 - 2 = 2, and a list holding only the placeholder gives 3.
        int maxCount = 3;
        if (imagePaths.size() > 0 && ADD_IMAGE_TAG.equals(imagePaths.get(imagePaths.size() - 1))) {
            maxCount = 3 + 1 - imagePaths.size();
        }
        ImagePicker.pick(this, maxCount, ImagePicker.MODE_SINGLE);
    }

    private void openCropper(String path, boolean fromPhotoList) {
        // The same path is sent as both the old and the save path; the save path in the result is
        // what onActivityResult adds.
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("extra_image_old_path_tag", path);
        intent.putExtra("extra_image_save_path_tag", path);
        intent.putExtra("extra_image_from_photo_list_tag", fromPhotoList);
        intent.putExtra("extra_keeping_aspect_ratio_tag", false);
        startActivityForResult(intent, 1);
    }

    private void showConfirmDialog() {
        // The dialog is created once and reused; its message and listener are set again on each
        // show.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog.create(this);
        }
        confirmDialog.setMessage(R.string.text_ask_price_submit_confirm)
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirmClick(v);
                    }
                });
        confirmDialog.show();
    }

    void onConfirmClick(View v) {
        // A failure to dismiss is printed and doesn't stop the submission.
        try {
            confirmDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With no real images (an empty list, or only the placeholder) it submits directly.
        // Otherwise it uploads first and lets the last upload callback submit.
        if (imagePaths == null || imagePaths.size() == 0 || (imagePaths.size() == 1 && ADD_IMAGE_TAG.equals(imagePaths.get(0)))) {
            submitAskPrice();
        } else {
            uploadImages();
        }
    }

    private void uploadImages() {
        showDialog(getString(R.string.text_uploading_image), false);
        // Clearing the list keeps an earlier round's keys out of this submission.
        uploadedKeys.clear();
        List<String> localPaths = new ArrayList<String>();
        for (String path : imagePaths) {
            // Skips the placeholder and entries starting with "http". At most three paths are
            // kept, because a fourth is removed as soon as it is added.
            if (!ADD_IMAGE_TAG.equals(path) && !path.startsWith("http")) {
                localPaths.add(path);
                if (localPaths.size() > 3) {
                    localPaths.remove(3);
                }
            }
        }

        // size is final so each callback compares against this round's count. uploadedCount is
        // reset before any upload starts, so the callbacks count from zero.
        final int size = localPaths.size();
        uploadedCount = 0;

        for (int i = 0; i < size; i++) {
            String localPath = localPaths.get(i);
            // One upload per path, each with its own handler; all of them report to
            // onImageUploaded.
            QiniuUploader.getInstance().uploadFile(localPath, 1, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    onImageUploaded(size, key, info, response);
                }
            });
        }
    }

    void onImageUploaded(int size, String key, ResponseInfo info, JSONObject response) {
        // A non-null response counts even when its "key" is missing; the JSONException is printed
        // and no key is added. Submission is posted through the handler only when the count
        // reaches size. A null response shows the failure toast and closes the dialog without
        // counting.
        if (null != response) {
            String qiniuPath = null;
            try {
                qiniuPath = response.getString("key");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (qiniuPath != null) {
                uploadedKeys.add(qiniuPath);
            }
            uploadedCount++;
            if (uploadedCount == size) {
                uploadHandler.obtainMessage(UploadHandler.MSG_SUBMIT_ASK_PRICE, null).sendToTarget();
            }
        } else {
            ToastUtils.showResToast(R.string.text_error_upload_image_failed);
            closeDialog();
        }
    }

    private void submitAskPrice() {
        showDialog(getString(R.string.text_ask_price_submit_waiting), false);
        // Sends the fields captured in onClick along with uploadedKeys; the result comes back
        // through onData or onEmpty on this activity.
        submitter.submit(this, name, phone, categoryIds, uploadedKeys, description, "submit_ask_price", this);
    }

    @Override
    public void onData(Object data, int retCode, String error, String message) {
        closeDialog();
        // retCode == 0 is success and opens the result screen. Any other value shows the failure
        // toast.
        if (0 == retCode) {
            Intent intent = new Intent(this, AskPriceResultActivity.class);
            startActivity(intent);
            // Finishing drops the form from the back stack.
            finish();
        } else {
            ToastUtils.showResToast(R.string.text_ask_price_submit_failed);
        }
    }

    @Override
    public void onEmpty() {
        // Reached when the request fails without a response; it shows the same toast as a non-zero
        // code.
        closeDialog();
        ToastUtils.showResToast(R.string.text_ask_price_submit_failed);
    }

    /**
     * Static, with a weak reference, so queued messages don't keep the activity alive; messages
     * that arrive after the activity is collected are dropped.
     */
    static class UploadHandler extends Handler {
        public static final int MSG_SUBMIT_ASK_PRICE = 2;
        public static final int MSG_ADD_IMAGES = 3;

        private WeakReference<AskPriceActivity> activityRef;

        UploadHandler(AskPriceActivity activity) {
            activityRef = new WeakReference<AskPriceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AskPriceActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case MSG_SUBMIT_ASK_PRICE:
                    activity.submitAskPrice();
                    break;

                case MSG_ADD_IMAGES:
                    ArrayList<String> images = null;
                    if (msg.obj != null) {
                        images = (ArrayList<String>) msg.obj;
                    }
                    if (null != images) {
                        // Inserts the images before the placeholder only when the placeholder is
                        // last, then drops the last entry if the list exceeds three. Example: [a,
                        // b, ADD_IMAGE_TAG] plus [c] becomes [a, b, c, ADD_IMAGE_TAG], then [a, b,
                        // c].
                        if (activity.imagePaths.size() > 0 && ADD_IMAGE_TAG.equals(activity.imagePaths.get(activity.imagePaths.size() - 1))) {
                            activity.imagePaths.addAll(activity.imagePaths.size() - 1, images);
                        }
                        if (activity.imagePaths.size() > 3) {
                            activity.imagePaths.remove(activity.imagePaths.size() - 1);
                        }
                        activity.imageAdapter.setNewData(activity.imagePaths);
                    }
                    break;
            }
        }
    }
}
