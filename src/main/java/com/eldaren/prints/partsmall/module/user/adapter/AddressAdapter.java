/*
 * Binds a list of AddressInfo records to rows that show name and phone, the full address, a
 * default-address marker and connector lines. Each row's edit and delete icons are wired through
 * small listener objects back into this adapter. Editing opens AddressInfoActivity for a result
 * from the hosting AddressListActivity. Deleting first asks in a ConfirmDialog, then sends the
 * request through UserInfoApiClient; on error code 0 it removes the row from the list and redraws.
 * The adapter keeps the caller's list reference rather than a copy, so removals here change that
 * list too.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.AddressInfoActivity;
import com.eldaren.prints.partsmall.module.user.AddressListActivity;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 收货地址列表适配器
 */
public class AddressAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0 and no rows are requested.
     */
    private List<AddressInfo> addresses;
    private Context context;
    /**
     * Created once per adapter and reused for every delete request.
     */
    private UserInfoApiClient userApi;

    public AddressAdapter(Context context, List addresses) {
        this.context = context;
        this.addresses = addresses;
        userApi = new UserInfoApiClient(context);
    }

    /**
     * Replaces the backing list and redraws; passing null empties the view.
     */
    public void setAddresses(List addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // A new row is inflated and its child views are looked up once, while recycled rows reuse
        // the holder stored in the tag. Because of that reuse, every visible state below is set on
        // each call rather than only when it changes.
        if (convertView == null) {
            holder = new AddressViewHolder();
            convertView = View.inflate(context, R.layout.item_address_list,null);
            holder.chooseIcon = convertView.findViewById(R.id.iv_choose);
            holder.setIcon = convertView.findViewById(R.id.iv_set);
            holder.deleteIcon = convertView.findViewById(R.id.iv_delete);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.phoneText = convertView.findViewById(R.id.tv_phone);
            holder.addressText = convertView.findViewById(R.id.tv_address);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineCenter = convertView.findViewById(R.id.line_center);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        final AddressInfo info = addresses.get(position);

        // Name and phone share one text view, separated by a single space; the address line joins
        // location and detail the same way.
        final String name =info.getName()+" " + info.getPhone();
        holder.nameText.setText(name);
        final String address = info.getAddress_location() +" "+ info.getAddress();
        holder.addressText.setText(address);
        // 是否默认地址
        int def = info.getIs_default();
        // Only 0 shows the unselected icon; any other is_default value shows the selected one.
        if (def == 0) {
            holder.chooseIcon.setImageResource(R.mipmap.icon_address_choose_no);
        } else {
            holder.chooseIcon.setImageResource(R.mipmap.icon_address_choose_yes);
        }
        // New listeners are attached on every bind so that a recycled row's icons act on the
        // address now shown, not the one the row held before.
        holder.setIcon.setOnClickListener(EditAddressClickListener.create(this, info));
        holder.deleteIcon.setOnClickListener(DeleteAddressClickListener.create(this, info, position));

        // The first row shows its top line, plus the center line when more rows follow, or the
        // bottom line when it is the only row. The last row shows only its bottom line, and rows
        // in between show only the center line. With three addresses, row 0 shows top and center,
        // row 1 center, and row 2 bottom.
        if (position == 0) {
            holder.lineTop.setVisibility(View.VISIBLE);
            if (addresses.size() > 1) {
                holder.lineCenter.setVisibility(View.VISIBLE);
                holder.lineBottom.setVisibility(View.INVISIBLE);
            } else {
                holder.lineCenter.setVisibility(View.INVISIBLE);
                holder.lineBottom.setVisibility(View.VISIBLE);
            }
        } else if (position == addresses.size() - 1){
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineCenter.setVisibility(View.INVISIBLE);
            holder.lineBottom.setVisibility(View.VISIBLE);
        } else {
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.lineCenter.setVisibility(View.VISIBLE);
            holder.lineBottom.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Opens the edit screen with the address under key_address_info and type 2, started for a
     * result with request code 100 from the host. The context must be an AddressListActivity or
     * the cast throws ClassCastException. The clicked view is not used.
     */
    void startEditPage(AddressInfo info, View v) {
        Intent intent = new Intent(context, AddressInfoActivity.class);
        intent.putExtra("key_address_info", info);
        intent.putExtra("key_type", 2);
        ((AddressListActivity) context).startActivityForResult(intent, 100);
    }

    /**
     * Called from a row's delete icon. It builds a confirm dialog whose positive button is bound,
     * through ConfirmDeleteClickListener, to deleteAddress with the same address, position and
     * dialog, so nothing is sent to the server until the user confirms.
     */
    void showDeleteDialog(AddressInfo info, int position, View v) {
        ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setMessage(R.string.dialog_delete_address_msg)
                .setPositiveText(R.string.text_btn_delete)
                .setNegativeText(R.string.text_btn_cancel)
                .setConfirmListener(ConfirmDeleteClickListener.create(this, dialog, info, position))
                .show();
    }

    /**
     * Dismisses the confirm dialog and shows the host's waiting dialog before the request is sent.
     * Both callbacks close that waiting dialog, but only a response with errCode 0 shows the
     * success toast and removes the row at position from the list.
     */
    void deleteAddress(final ConfirmDialog dialog, final AddressInfo info,
                       final int position, View v) {
        dialog.dismiss();
        ((AddressListActivity) context).showWaitingDialog(true);
        // The delete goes through updateAddress with only the address id filled in.
        userApi.updateAddress(context, "", 0, info.getAddress_id(),
                null, null, 0, 0, 0, null, 0, null, "", new ResultCallback() {
            @Override
            public void onResponse(JSONObject response, int errCode, String errMsg, String desc) {
                ((AddressListActivity) context).closeDialog();
                // On a nonzero error code the list is left unchanged and no message is shown here.
                if (errCode == 0) {
                    ToastUtils.showResToast(R.string.text_delete_ok);
                    addresses.remove(position);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {
                ((AddressListActivity) context).closeDialog();
            }
        });

    }

    /**
     * Cached child views of one row, stored in the row's tag so findViewById runs only once per
     * inflated row.
     */
    class AddressViewHolder {
        ImageView chooseIcon;
        ImageView setIcon;
        ImageView deleteIcon;
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        View lineTop;
        View lineCenter;
        View lineBottom;
    }
}
