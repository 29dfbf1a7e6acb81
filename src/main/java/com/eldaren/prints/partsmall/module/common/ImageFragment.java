/*
 * Builds its page entirely in code. newInstance stores the image parameters in the fragment
 * arguments, and onCreateView reads them back, places a SmoothImageView at the thumbnail's bounds
 * and loads the url with Glide. The host sets the Listener; both the listener and the view field
 * live only in memory.
 */
package com.eldaren.prints.partsmall.module.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of ViewImageActivity1: a full-screen picture that zooms in from its thumbnail when it
 * is first shown. A tap asks the listener to leave; a long press saves the picture when allowed.
 */
public class ImageFragment extends Fragment {

    private static final String ARG_PARAM = "arg_param";
    private static final String ARG_CAN_SAVE = "arg_can_save";
    private static final String ARG_TAG = "arg_tag";

    private SmoothImageView imageView;
    private Listener listener;

    /**
     * @param tag the page position as text; kept in the arguments
     */
    public static ImageFragment newInstance(ImageParamObject param, boolean canSave, String tag) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // Arguments survive recreation of the fragment, which plain fields do not. The listener is
        // not stored there, so the host must set it again after recreation.
        args.putSerializable(ARG_PARAM, param);
        args.putBoolean(ARG_CAN_SAVE, canSave);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Null until the page view has been created.
     */
    public SmoothImageView getImageView() {
        return imageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The fragment must come from newInstance, because the arguments and param are used
        // without null checks.
        ImageParamObject param = (ImageParamObject) args.getSerializable(ARG_PARAM);

        imageView = new SmoothImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The argument order is width and height first, then left and top.
        imageView.setOriginalInfo(param.getWidth(), param.getHeight(), param.getLeft(), param.getTop());
        // Zooms in only on first creation; a recreated page, for example after rotation, appears
        // without replaying the zoom.
        if (savedInstanceState == null) {
            imageView.transformIn();
        }
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTransformExit();
            }
        });
        if (args.getBoolean(ARG_CAN_SAVE, false)) {
            // Reads the drawable at press time. Before Glide has loaded the picture it may be
            // null, and saveImage then shows the failure toast.
            imageView.setOnLongClickListener(v -> {
                PhotoFragment.saveImage(getActivity(), imageView.getDrawable());
                return true;
            });
        }
        // with(this) ties the load to this fragment's lifecycle, and dontAnimate skips Glide's
        // fade so the bitmap is set directly.
        Glide.with(this)
                .load(param.getUrl())
                .dontAnimate()
                .into(imageView);
        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed view so getImageView returns null until the view is created again.
        imageView = null;
    }

    public interface Listener {
        void onTransformExit();
    }
}
