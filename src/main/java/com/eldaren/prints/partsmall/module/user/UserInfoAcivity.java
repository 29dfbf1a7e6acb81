/*
 * Shows the user's avatar, name, email and address count, and sends edits to other screens.
 * initData binds the views, creates the api client and loads the profile. This class is its own
 * DataCallback and tells the answers apart by tag: get_user_info fills the views, and
 * set_header_icon reloads on success. A new avatar goes through the picker, then CropImageActivity
 * under request code 1, then a Qiniu upload, then setUserField with the returned key, then a
 * reload. Name, email and address edits all use request code 111, and each return on that code
 * reloads the profile without the waiting dialog.
 */
package com.eldaren.prints.partsmall.module.user;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.helper.QiniuUploader;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.module.common.ImageParamObject;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.ImageChooser;
import com.eldaren.prints.partsmall.utils.ImagePicker;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 用户信息界面。
 */
public class UserInfoAcivity extends BaseActivity implements View.OnClickListener, DataCallback {

    @BindView(R.id.vg_user_icon)
    View vgUserIcon;
    @BindView(R.id.user_icon_iv)
    ImageView ivUserIcon;
    @BindView(R.id.vg_user_name)
    View vgUserName;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.vg_user_email)
    View vgUserEmail;
    @BindView(R.id.tv_user_email)
    TextView tvUserEmail;
    @BindView(R.id.vg_user_addr)
    View vgUserAddr;
    @BindView(R.id.tv_user_addr_num)
    TextView tvUserAddrNum;


    /**
     * Local avatar path, from preferences or the last crop; used when the profile has no av url.
     */
    private String avatarUrl;

    private UserInfoApiClient api;
    /**
     * Starts empty so the name and email rows can be opened before the first load finishes;
     * replaced by each get_user_info answer.
     */
    private MineInfo userInfo = new MineInfo();

    public UserInfoAcivity() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews() {

        setCommonBack();
        setMainTitle(R.string.text_mine_info);
        avatarUrl = AppPreferences.getInstance().getUserHeadIconPath();
        vgUserIcon.setOnClickListener(this);
        ivUserIcon.setOnClickListener(this);
        vgUserName.setOnClickListener(this);
        vgUserEmail.setOnClickListener(this);
        vgUserAddr.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle saveInstanceState) {
        ButterKnife.bind(this);
        api = new UserInfoApiClient(this);
        loadUserInfo(true);
    }

    private void loadUserInfo(boolean showWaiting) {
        if (showWaiting) {
            // Only the first load shows the dialog; onData and onEmpty close it.
            showWaitingDialog(true);
        }
        api.fetchMineInfo(this, "get_user_info", this);
    }

    @TargetApi(16)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_user_icon:
                // The chooser calls back into pickImage.
                ImageChooser.choose(this, this::pickImage);
                break;
            case R.id.user_icon_iv:
                // The server avatar wins over the local path. With neither, the tap does nothing.
                String url = avatarUrl;
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getAv())) {
                    url = userInfo.getAv();
                }

                if (!TextUtils.isEmpty(url)) {
                    ArrayList<ImageParamObject> paramObjects = new ArrayList<ImageParamObject>();
                    ImageParamObject curItem = new ImageParamObject();
                    curItem.setUrl(url);
                    int position[] = new int[2];
                    ivUserIcon.getLocationOnScreen(position);

                    //保存图片在屏幕上的位置信息
                    curItem.setLeft(position[0]);
                    curItem.setTop(position[1]);
                    curItem.setWidth(ivUserIcon.getWidth());
                    curItem.setHeight(ivUserIcon.getHeight());
                    paramObjects.add(curItem);
                    // Index 0 opens the only item in the list.
                    Navigator.openViewImageList(this, getString(R.string.text_view_image), paramObjects, 0, true);
                }
                break;
            case R.id.vg_user_name:
                Intent nameIntent = new Intent(this, UserInfoSetActivity.class);
                // key_type 1 edits the name and key_type 2 the email; key_body carries the current
                // value.
                nameIntent.putExtra("key_type", 1);
                nameIntent.putExtra("key_body", userInfo.getName());
                startActivityForResult(nameIntent, 111);
                break;
            case R.id.vg_user_email:
                Intent emailIntent = new Intent(this, UserInfoSetActivity.class);
                emailIntent.putExtra("key_type", 2);
                emailIntent.putExtra("key_body", userInfo.getEmail());
                startActivityForResult(emailIntent, 111);
                break;
            case R.id.vg_user_addr:
                Intent intent = new Intent(this, AddressListActivity.class);
                // Uses code 111 too, so coming back from the address list also reloads the count.
                startActivityForResult(intent, 111);
                break;
        }
    }

    void pickImage() {
        ImagePicker.pick(this, 1, ImagePicker.MODE_SINGLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Picker and crop results count only with RESULT_OK, while code 111 below is handled
        // whatever the result.
        if (resultCode == RESULT_OK) {
            if (requestCode == ImagePicker.REQUEST_PICK) {
                if (data != null) {
                    ArrayList<String> picked = data.getStringArrayListExtra(ImagePicker.EXTRA_RESULT);
                    if (picked != null && picked.size() > 0) {
                        // Only the first picked path is used; true makes CropImageActivity work on
                        // a cache copy.
                        cropAvatar(picked.get(0), true);
                    }
                }
            } else if (requestCode == 1) {
                if (data != null) {
                    String picked = data.getStringExtra("extra_image_save_path_tag");
                    // The view shows the local cropped file right away; the server url arrives
                    // with the next get_user_info.
                    uploadAvatar(picked);
                    avatarUrl = picked;
                    AppPreferences.getInstance().setUserHeadIconPath(avatarUrl);
                    ImageLoader.getInstance().loadImageWithOptionalTransform(avatarUrl, ivUserIcon, R.mipmap.me_profile_avatar_default, R.mipmap.me_profile_avatar_default, true);
                }
            }
        }
        if (requestCode == 111) {
            if (resultCode == 200) {
                // A result of 200 from an edit screen posts MessageCounter(1); other codes still
                // reload.
                EventBus.getDefault().post(new MessageCounter(1));
            }
            loadUserInfo(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The old and save paths are the same, so without the photo-list flag the crop would overwrite
     * the source file.
     */
    private void cropAvatar(String path, boolean fromPhotoList) {
        Intent intent = new Intent(UserInfoAcivity.this, CropImageActivity.class);
        intent.putExtra("extra_image_old_path_tag", path);
        intent.putExtra("extra_image_save_path_tag", path);
        intent.putExtra("extra_image_from_photo_list_tag", fromPhotoList);
        intent.putExtra("extra_keeping_aspect_ratio_tag", true);
        startActivityForResult(intent, 1);
    }

    /**
     * A null or empty path uploads nothing.
     */
    private void uploadAvatar(String path) {
        if (!TextUtils.isEmpty(path)) {
            LogUtil.d(TAG, "path=" + path);
            QiniuUploader.getInstance().uploadFile(path, 1, this::onUploadResult);
        }
    }

    /**
     * A null json gives no toast and no profile change; otherwise the key from json is sent as the
     * new header field.
     */
    void onUploadResult(String key, com.qiniu.android.http.ResponseInfo info, JSONObject json) {
        LogUtil.d("xxx", info.toString());
        if (json != null) {
            LogUtil.d("xxx", json.toString());
            String fileKey = json.optString("key");
            ToastUtils.showResToast(R.string.toast_upload_header_ok);
            if (fileKey != null) {
                api.setUserField(this, fileKey, 1, "set_header_icon", this);
            }
        }
    }

    @Override
    public void onData(Object object, int resultCode, String msg, String tag) {
        closeDialog();
        // Every answer closes the waiting dialog first, including the one from setUserField.
        if (tag.equals("get_user_info")) {
            userInfo = (MineInfo) object;
            // With a null object the views are left as they were.
            if (userInfo != null) {
                String url = userInfo.getAv();
                if (TextUtils.isEmpty(url)) {
                    url = AppPreferences.getInstance().getUserHeadIconPath();
                }

                ImageLoader.getInstance().loadImageWithOptionalTransform(url, ivUserIcon, R.mipmap.me_profile_avatar_default, R.mipmap.me_profile_avatar_default, true);
                tvUserName.setText(userInfo.getName());
                tvUserEmail.setText(userInfo.getEmail());

                // text_some_num formats the address count for the row.
                tvUserAddrNum.setText(getString(R.string.text_some_num, userInfo.getAddress_num()));
                EventBus.getDefault().post(new MessageCounter(1));
            }
        } else if (tag.equals("set_header_icon")) {
            // Code 0 reloads the profile to pick up the new av url; other codes show a failure
            // toast.
            if (resultCode == 0) {
                loadUserInfo(false);
            } else {
                ToastUtils.showResToast(R.string.text_set_failed);
            }
        }
    }

    @Override
    public void onEmpty() {
        // Empty answers only close the dialog.
        closeDialog();
    }
}
