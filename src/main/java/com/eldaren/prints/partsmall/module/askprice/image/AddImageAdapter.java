/*
 * Shows a list of image paths in which the entry "add_image_tag" becomes an add-photo tile with no
 * delete button, and every other entry loads its picture and shows a delete button. Taps on either
 * view go through ImageClickListener or DeleteClickListener back into this adapter. The adapter
 * then hands them to the ImageActionListener, with the row's position read at tap time. Click
 * handlers are attached during binding only while a listener is set, so setListener must run
 * before rows are bound.
 */
package com.eldaren.prints.partsmall.module.askprice.image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.ImageLoader;

import java.util.List;

public class AddImageAdapter extends BaseQuickAdapter {
    private ImageActionListener listener;

    /**
     * Every item must be a String path; any other type throws ClassCastException here.
     */
    @Override protected void convert(BaseViewHolder holder, Object item) {
        bindImage(holder, (String) item);
    }

    public AddImageAdapter(List data) {
        super(R.layout.item_view_add_image, data);
        this.mData = data;
    }

    public interface ImageActionListener {
        void onImageClick(View view, int position);
        void onDelete(int position);
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override public void setNewData(List data) {
        super.setNewData(data);
        this.mData = data;
    }

    @Override public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * The value passed in is inflated as a layout resource id.
     */
    @Override protected View getItemView(int viewType, ViewGroup parent) {
        return mLayoutInflater.inflate(viewType, null, false);
    }

    protected void bindImage(BaseViewHolder holder, String path) {
        ImageLoader.getInstance().loadImage(path, ((ImageView) holder.getView(R.id.add_image_iv)));
        ImageView imageView = holder.getView(R.id.add_image_iv);
        ImageView deleteView = holder.getView(R.id.delete_image_delete_iv);
        // The "add" entry shows the add-photo icon and has no delete button
        if ("add_image_tag".equals(path)) {
            deleteView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_add_photo_selector);
            ImageLoader.getInstance().loadImageWithPlaceholder("drawable://" + R.drawable.icon_add_photo_selector, imageView, R
                .drawable.icon_add_photo_selector, R.drawable.icon_add_photo_selector);
        } else {
            deleteView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImageWithPlaceholder(path, imageView, R.mipmap.icon_default_loading, R
                .mipmap.icon_default_loading);
        }
        // Rows bound while no listener is set get no new click handlers until they are bound
        // again.
        if (listener != null) {
            imageView.setOnClickListener(ImageClickListener.create(this, holder));
            deleteView.setOnClickListener(DeleteClickListener.create(this, holder));
        }
    }

    /**
     * Reports the whole row view rather than the tapped image. It also reports the holder's
     * current adapter position, which is -1 if the row has left the adapter.
     */
    void onImageClick(BaseViewHolder holder, View view) {
        listener.onImageClick(holder.getConvertView(), holder.getAdapterPosition());
    }

    void onDeleteClick(BaseViewHolder holder, View view) {
        listener.onDelete(holder.getAdapterPosition());
    }
}
