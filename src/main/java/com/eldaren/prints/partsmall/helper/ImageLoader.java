/*
 * Loads images with Glide into an ImageView through one shared instance, in four variants: plain;
 * with placeholder and error drawables and center crop; with rounded corners of a given radius; or
 * cropped to a circle. Each variant first returns early with a debug log when the view is null. It
 * then builds the request from the view's Context. With its flag off, the circle variant falls
 * back to the placeholder variant.
 */
package com.eldaren.prints.partsmall.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldaren.prints.partsmall.transform.CircleCrop;
import com.eldaren.prints.partsmall.transform.RoundedCorners;
import com.eldaren.prints.partsmall.utils.LogUtil;

/**
 * 图片显示管理器
 */
public class ImageLoader {

    /**
     * ============================================================================
     * 单例
     * ============================================================================
     */
    /** 静态内部类单例 */
    private static class ImageLoaderHolder {
        /**
         * Created when getInstance first loads the holder; ImageLoader keeps no state, so all
         * callers share it.
         */
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    /** 获取实例 */
    public static synchronized ImageLoader getInstance() {
        return ImageLoaderHolder.INSTANCE;
    }

    /**
     * ============================================================================
     * 图片加载
     * ============================================================================
     */
    /**
     * 显示网络图片
     *
     * @param imageUrl  服务器图片地址
     * @param imageView 图片容器
     */
    public void loadImage(String imageUrl, ImageView imageView) {
        // A null view is logged and ignored instead of throwing; the same tag and text are used in
        // all four methods.
        if (imageView == null) {
            LogUtil.d("GlideManager", "loadImage() ==> ImageView is null !");
            return;
        }

        // The url is not checked here and goes to Glide as given.
        Glide.with(imageView.getContext())
                .load(imageUrl)
                .into(imageView);
    }

    /**
     * 显示网络图片
     *
     * @param imageUrl    服务器图片地址
     * @param imageView   图片容器
     * @param placeholder 占位时显示的图片资源id
     * @param error       错误时显示的图片资源id
     */
    public void loadImageWithPlaceholder(String imageUrl, ImageView imageView, int placeholder, int error) {
        if (imageView == null) {
            LogUtil.d("GlideManager", "loadImage() ==> ImageView is null !");
            return;
        }

        // centerCrop scales the image to fill the view; the placeholder and error ids are drawable
        // resources.
        Glide.with(imageView.getContext())
                .load(imageUrl)
                .placeholder(placeholder)
                .centerCrop()
                .error(error)
                .into(imageView);
    }

    /**
     * 显示网络图片
     *
     * @param imageUrl    服务器图片地址
     * @param imageView   图片容器
     * @param placeholder 占位时显示的图片资源id
     * @param error       错误时显示的图片资源id
     * @param radius      圆角
     */
    public void loadImageWithTransform(String imageUrl, ImageView imageView, int placeholder, int error, int radius) {
        if (imageView == null) {
            LogUtil.d("GlideManager", "loadImage() ==> ImageView is null !");
            return;
        }

        // The radius goes straight to RoundedCorners together with the view's Context.
        Glide.with(imageView.getContext())
                .load(imageUrl)
                .placeholder(placeholder)
                .error(error)
                .centerCrop()
                .transform(new RoundedCorners(imageView.getContext(), radius))
                .into(imageView);
    }

    /**
     * 显示网络图片，带有可选的变换
     *
     * @param imageUrl    服务器图片地址
     * @param imageView   图片容器
     * @param placeholder 占位时显示的图片资源id
     * @param error       错误时显示的图片资源id
     * @param circleCrop  圆圈
     */
    public void loadImageWithOptionalTransform(String imageUrl, ImageView imageView, int placeholder, int error, boolean circleCrop) {
        if (imageView == null) {
            LogUtil.d("GlideManager", "loadImage() ==> ImageView is null !");
            return;
        }

        // Only the circle path is wrapped in try/catch; an exception while building the request is
        // printed and no image is requested.
        if (circleCrop) {
            try {
                Glide.with(imageView.getContext())
                        .load(imageUrl)
                        .placeholder(placeholder)
                        .error(error)
                        .transform(new CircleCrop(imageView.getContext()))
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With circleCrop false the image is center-cropped with the same placeholder and
            // error drawables.
            loadImageWithPlaceholder(imageUrl, imageView, placeholder, error);
        }
    }
}
