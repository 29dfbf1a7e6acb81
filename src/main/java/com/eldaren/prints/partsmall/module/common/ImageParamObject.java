/*
 * Serializable so that ImageFragment.newInstance can store it with putSerializable. It is a plain
 * mutable holder: the caller sets url and bounds before handing it over, and nothing here checks
 * them.
 */
package com.eldaren.prints.partsmall.module.common;

import java.io.Serializable;

/**
 * One image for ViewImageActivity1: its url, the on-screen bounds of the thumbnail it was opened
 * from (used by the zoom transition; all 0 when the thumbnail was not on screen), and whether it is
 * the tapped one.
 */
public class ImageParamObject implements Serializable {
    private String url;
    /**
     * Thumbnail position; together with width and height it is passed to
     * SmoothImageView.setOriginalInfo.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * False by default; nothing in this class keeps only one entry selected.
     */
    private boolean selected;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
