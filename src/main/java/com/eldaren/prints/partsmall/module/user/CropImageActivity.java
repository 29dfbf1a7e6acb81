/*
 * Lets the user crop an image file and returns the crop's path to the caller. readIntent takes the
 * source path, save path, aspect ratio and photo-list flag from the launching intent. loadBitmap
 * then decodes the file upright from its EXIF orientation, fits it to the screen, and writes that
 * copy back to disk before it is shown in the crop view. The left and right buttons turn the crop
 * view by 90 degrees. The confirm action in saveCrop writes the cropped bitmap to savePath and
 * finishes with the path in the result. loadBitmap may replace both paths, so savePath is only
 * final after it has run.
 */
package com.eldaren.prints.partsmall.module.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.utils.BitmapUtils;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Crop widget whose aspect ratio is set twice: first to 10:10 in initViews, then from the
     * intent in readIntent.
     */
    private CropImageView cropView;
    /**
     * Upright, screen-fitted copy made by loadBitmap; null until then, and null if decoding
     * failed.
     */
    private Bitmap bitmap;
    /**
     * Both come from the intent. When the image came from a photo list, loadBitmap points both at
     * a new file in the cache dir, so the crop is written there and the picked file itself is not
     * rewritten.
     */
    private String originalPath, savePath;
    private ImageView photoView;

    public CropImageActivity() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_crop_image_view;
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_image_processing);
        setCommonBack();
        setNextText(R.string.text_btn_confirm, this::saveCrop);
        photoView = findViewById(R.id.tixing_crop_iv_qphoto);
        findViewById(R.id.question_photo_view_turn_left_btn).setOnClickListener(this);
        findViewById(R.id.question_photo_view_turn_right_btn).setOnClickListener(this);
        cropView = findViewById(R.id.question_img);
        // Default square ratio; readIntent, called below, sets it again from the intent.
        cropView.setAspectRatio(10, 10);
        cropView.setGuidelines(1);
        // photoView gets this listener, but onClick has no case for its id, so its clicks do
        // nothing.
        photoView.setOnClickListener(this);
        // Must come after cropView is found, because readIntent configures and fills it.
        readIntent();
    }

    @Override
    protected void initData(Bundle saveInstanceState) {

    }

    /**
     * The result is RESULT_OK with savePath only when the crop was written; a null crop or a failed
     * write returns RESULT_CANCELED.
     */
    void saveCrop(View v) {
        boolean saved = false;
        try {
            // getCroppedImage may throw. Any exception leaves saved false, and the activity
            // finishes with RESULT_CANCELED.
            Bitmap cropped = cropView.getCroppedImage();
            if (cropped != null) {
                saved = BitmapUtils.saveBitmap(savePath, cropped);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        // The path is returned even on cancel, under the same key the caller used to send it in;
        // UserInfoAcivity reads it for request code 1.
        intent.putExtra("extra_image_save_path_tag", savePath);
        setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            originalPath = intent.getStringExtra("extra_image_old_path_tag");
            savePath = intent.getStringExtra("extra_image_save_path_tag");
            // Defaults to false, leaving the crop box free to take any shape.
            boolean keepAspectRatio = intent.getBooleanExtra("extra_keeping_aspect_ratio_tag", false);
            cropView.setFixedAspectRatio(keepAspectRatio);
            // Both sides default to 10, giving a square when the ratio is fixed.
            int aspectX = intent.getIntExtra("extra_image_aspect_ratio_x", 10);
            int aspectY = intent.getIntExtra("extra_image_aspect_ratio_y", 10);
            cropView.setAspectRatio(aspectX, aspectY);
            boolean fromPhotoList = intent.getBooleanExtra("extra_image_from_photo_list_tag", false);
            // With no source path nothing is decoded, and the crop view stays empty.
            if (!TextUtils.isEmpty(originalPath)) {
                loadBitmap(fromPhotoList);
                // If decoding failed, bitmap is null here and finish has already been called.
                cropView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Decodes originalPath into bitmap. It reads the EXIF rotation, picks a sample size from the
     * upright size against the screen, rotates and scales with one matrix, and saves the result
     * back to disk. Any exception is caught, and bitmap keeps whatever value it was last given.
     */
    private void loadBitmap(boolean fromPhotoList) {

        // 计算旋转角度
        Matrix matrix = new Matrix();
        // Holds the EXIF code, then degrees. It stays 0 if reading EXIF throws, so the image is
        // then treated as already upright.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(originalPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }
            // preRotate with 0 leaves the matrix as identity.
            matrix.preRotate(orientation);
        } catch (Exception e) {
            LogUtil.d("catch img error", "return");
        }

        try {

            // 读取图片的选项
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Bounds-only decode: fills outWidth and outHeight without loading any pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalPath, bmOptions);
            int width = bmOptions.outWidth;
            int height = bmOptions.outHeight;

            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthInPixels = metrics.widthPixels;
            int heightInPixels = metrics.heightPixels;

            // Swap so that the size compared with the screen is the size after rotation; a
            // 3000x4000 file rotated 90 degrees counts as 4000 wide and 3000 tall.
            if (orientation == 90 || orientation == 270) {
                int t = width;
                width = height;
                height = t;
            }

            // 图片比例
            int inSampleSize;
            // Integer ratio per axis, and the larger one wins. Example: a 4000x3000 image on a
            // 1080x1920 screen gives 3000/1920 = 1 and 4000/1080 = 3, so the sample size is 3.
            if ((height / heightInPixels) > (width / widthInPixels))
                inSampleSize = height / heightInPixels;
            else
                inSampleSize = width / widthInPixels;

            // Zero means the image is smaller than the screen on both axes. Example: 800x600 on
            // 1080x1920 gives 0 and 0, so scaleX = 1.35 and scaleY = 3.2. Both become 1.35, the
            // image grows to 1080x810 with its shape kept, and the sample size is reset to 1.
            if (inSampleSize <= 0) {
                // 图片小于屏幕时不采样，用矩阵等比放大
                float scaleX = (float) widthInPixels / width, scaleY = (float) heightInPixels / height;

                // 取较小的缩放比
                if (scaleX < scaleY) {
                    scaleY = scaleX;
                } else {
                    scaleX = scaleY;
                }
                // Added after the rotation already in the matrix; the scale is the same on both
                // axes, so the result keeps its proportions.
                matrix.postScale(scaleX, scaleY);
                inSampleSize = 1;
            }

            // 解码参数
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = inSampleSize;
            // RGB_565 stores 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bmOptions.inPurgeable = true;
            bmOptions.inInputShareable = true;

            // 解析图片
            bitmap = BitmapFactory.decodeFile(originalPath, bmOptions);

            // 判断当前图片是否存在
            if (bitmap == null) {
                ToastUtils.showResToast(R.string.text_image_not_exists);
                // finish only schedules closing; control still returns to readIntent afterwards.
                finish();
            } else {
                // 图片放到矩阵中转正
                bitmap = BitmapUtils.createBitmapSafely(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // 是否选自图片列表
                if (fromPhotoList) {
                    // 重新指定图片名称
                    originalPath = getCacheDir().getAbsolutePath() + "/_" + System.currentTimeMillis() + ".png";
                    // The cache file is named from the current time in milliseconds, e.g.
                    // <cache>/_<millis>.png. savePath follows it, so the crop later overwrites
                    // this copy.
                    savePath = originalPath;
                }

                // The upright, scaled copy replaces the file at originalPath.
                BitmapUtils.saveBitmap(originalPath, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the right button's id gives +90; any other id turns the view by -90 degrees.
     */
    private void rotateImage(int resId) {
        if (cropView != null) {
            int degrees = -90;
            if (resId == R.id.question_photo_view_turn_right_btn)
                degrees = 90;
            cropView.rotateImage(degrees);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two turn buttons have cases here.
        switch (v.getId()) {
            case R.id.question_photo_view_turn_left_btn:
                rotateImage(R.id.question_photo_view_turn_left_btn);
                break;
            case R.id.question_photo_view_turn_right_btn:
                rotateImage(R.id.question_photo_view_turn_right_btn);
                break;
        }
    }
}
