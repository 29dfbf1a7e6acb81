/*
 * Each page is a PhotoView built in code and loaded by Glide with a placeholder; url and the save
 * flag come from the fragment arguments, and the fragment keeps no fields. The static saveImage is
 * also called from ImageFragment. It turns the current drawable into a Bitmap through toBitmap,
 * writes the bitmap with BitmapUtils under a time-based name, and reports the result with a toast.
 */
package com.eldaren.prints.partsmall.module.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.utils.BitmapUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * One page of ViewImageActivity: a zoomable picture. When saving is allowed, a long press stores
 * the picture in the public Pictures folder.
 */
public class PhotoFragment extends Fragment {

    private static final String ARG_URL = "arg_url";
    private static final String ARG_CAN_SAVE = "arg_can_save";

    public static Fragment newInstance(String url, boolean canSave) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the page can be rebuilt after the fragment is recreated.
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_CAN_SAVE, canSave);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PhotoView photoView = new PhotoView(getActivity());
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args = getArguments();
        String url = args.getString(ARG_URL);
        if (args.getBoolean(ARG_CAN_SAVE, false)) {
            // The drawable is read when the press happens, so it is whatever Glide shows at that
            // moment.
            photoView.setOnLongClickListener(v -> {
                saveImage(getActivity(), photoView.getDrawable());
                return true;
            });
        }
        Glide.with(this)
                .load(url)
                .placeholder(R.mipmap.icon_default_loading)
                .dontAnimate()
                .into(photoView);
        return photoView;
    }

    /**
     * Writes the shown picture as a JPEG into the public Pictures folder and tells the user where.
     */
    static void saveImage(Context context, Drawable drawable) {
        Bitmap bitmap = toBitmap(drawable);
        // A null drawable, or one with no size, gives no bitmap; the user sees the failure toast
        // and nothing is written.
        if (bitmap == null) {
            ToastUtils.showResToast(R.string.text_image_save_failed);
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures folder and any missing parents; a folder that already exists is
        // left as it is.
        dir.mkdirs();
        // Names the file IMG_ followed by the current millisecond count and .jpg, so later saves
        // get new names.
        String path = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        if (BitmapUtils.saveBitmap(path, bitmap)) {
            ToastUtils.showToast(context.getString(R.string.text_image_saved, path));
        } else {
            ToastUtils.showResToast(R.string.text_image_save_failed);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // GlideBitmapDrawable is checked separately because it does not extend BitmapDrawable;
        // both branches return the existing bitmap without drawing.
        if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a ColorDrawable whose width is -1, cannot
        // size a bitmap, so it gives null.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        // Any other drawable is drawn at its intrinsic size: a 200 by 100 drawable becomes a 200
        // by 100 ARGB_8888 bitmap of 80,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
