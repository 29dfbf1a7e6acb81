/*
 * Binds the views and click handlers of AddGoodsTagActivity to its layout. Each field is looked up
 * by id in the source view and cast to its declared type, and three clickable views are routed to
 * target.onClick, which switches on the view id. The clickable views are kept in fields so that
 * unbind can detach their listeners and drop the references.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldaren.prints.partsmall.R;

public class AddGoodsTagActivity_ViewBinding<T extends AddGoodsTagActivity> implements Unbinder {
    protected T target;
    private View clearSearchView;
    private View nextStepView;
    private View addTagView;

    public AddGoodsTagActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted text names the field in that error.
        target.mTvMachineType = Utils.findRequiredViewAsType(source, R.id.tv_machine_type, "field 'mTvMachineType'", TextView.class);
        target.mIvMachineTypeChoosing = Utils.findRequiredViewAsType(source, R.id.iv_machine_type_choosing, "field 'mIvMachineTypeChoosing'", ImageView.class);
        target.mIvMachineTypeChosen = Utils.findRequiredViewAsType(source, R.id.iv_machine_type_chosen, "field 'mIvMachineTypeChosen'", ImageView.class);
        target.mIvIndicator1 = Utils.findRequiredViewAsType(source, R.id.iv_indicator1, "field 'mIvIndicator1'", ImageView.class);
        target.mTvMachineModel = Utils.findRequiredViewAsType(source, R.id.tv_machine_model, "field 'mTvMachineModel'", TextView.class);
        target.mIvMachineModelChoosing = Utils.findRequiredViewAsType(source, R.id.iv_machine_model_choosing, "field 'mIvMachineModelChoosing'", ImageView.class);
        target.mIvIndicator2 = Utils.findRequiredViewAsType(source, R.id.iv_indicator2, "field 'mIvIndicator2'", ImageView.class);
        target.mRvMachineType = Utils.findRequiredViewAsType(source, R.id.rv_machine_type, "field 'mRvMachineType'", RecyclerView.class);
        target.mLlChooseMachineType = Utils.findRequiredViewAsType(source, R.id.ll_choose_machine_type, "field 'mLlChooseMachineType'", RelativeLayout.class);
        target.mLlChooseMachineNum = Utils.findRequiredViewAsType(source, R.id.ll_choose_machine_num, "field 'mLlChooseMachineNum'", RelativeLayout.class);
        target.mAetSearchModel = Utils.findRequiredViewAsType(source, R.id.aet_search_model, "field 'mAetSearchModel'", AutoCompleteTextView.class);
        // iv_clear_search is both a bound field and a click target, so it is found once and then
        // cast, and its message names both uses.
        View clearSearchView = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'mIvClearSearch' and method 'onClick'");
        target.mIvClearSearch = Utils.castView(clearSearchView, R.id.iv_clear_search, "field 'mIvClearSearch'", ImageView.class);
        this.clearSearchView = clearSearchView;
        // DebouncingOnClickListener drops a click that comes before the previous one has been
        // handled, so a quick double tap does not run onClick twice in a row.
        clearSearchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mRvMachineModel = Utils.findRequiredViewAsType(source, R.id.rv_machine_model, "field 'mRvMachineModel'", RecyclerView.class);
        View nextStepView = Utils.findRequiredView(source, R.id.btn_next_step, "method 'onClick'");
        // Stored in the field that this local of the same name shadows, so unbind can reach the
        // view later.
        this.nextStepView = nextStepView;
        nextStepView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View addTagView = Utils.findRequiredView(source, R.id.btn_add_tag, "method 'onClick'");
        this.addTagView = addTagView;
        addTagView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        if (clearSearchView != null) {
            clearSearchView.setOnClickListener(null);
            clearSearchView = null;
        }
        if (nextStepView != null) {
            nextStepView.setOnClickListener(null);
            nextStepView = null;
        }
        if (addTagView != null) {
            addTagView.setOnClickListener(null);
            addTagView = null;
        }
        target = null;
    }
}
