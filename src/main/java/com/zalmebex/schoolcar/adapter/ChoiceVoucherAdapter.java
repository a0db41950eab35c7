/*
 * Lists vouchers for picking one at payment. It reuses VoucherListAdapter's text and colouring and
 * adds a checkbox whose tick follows the shared CONST.Voucher_Check index. The tick only changes
 * when getView runs again after that field changes.
 */
package com.zalmebex.schoolcar.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zalmebex.schoolcar.R;
import com.zalmebex.schoolcar.app.CONST;
import com.zalmebex.schoolcar.model.Voucher;

import java.util.List;

/**
 * 支付时选择代金券，选中的一行记在 CONST.Voucher_Check
 */
public class ChoiceVoucherAdapter extends VoucherListAdapter
{
    public ChoiceVoucherAdapter(List<Voucher> datas)
    {
        super(datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflating the choice layout first gives super.getView a non-null convertView, so it
        // fills this layout instead of inflating its own item_voucher row.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_choice_voucher, parent, false);
        }
        convertView = super.getView(position, convertView, parent);
        // 勾选框不接收点击，状态只随 Voucher_Check 变化
        CheckBox cb_voucher = (CheckBox) convertView.findViewById(R.id.cb_voucher);
        cb_voucher.setClickable(false);
        cb_voucher.setChecked(CONST.Voucher_Check == position);
        // A voucher whose used value is anything but "0", null included, shows a disabled box.
        cb_voucher.setEnabled("0".equals(datas.get(position).getUsed()));
        return convertView;
    }
}
