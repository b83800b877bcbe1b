/*
 * Shows wallet history entries as list rows. Each row gets a signed amount, the creation time
 * formatted as date and time, and a label chosen by payment type. Every bind rewrites all three
 * text fields of the reused row.
 */
package com.pelnolia.cheza.chargingpile.adapter;

import android.content.Context;

import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.commtentAdapter.CommonRecyclerAdapter;
import com.pelnolia.cheza.chargingpile.commtentAdapter.ViewHolder;
import com.pelnolia.cheza.chargingpile.utils.TimeUtil;
import com.pelnolia.cheza.chargingpile.vo.WalletItem;

import java.util.List;

public class BalanceAdapter extends CommonRecyclerAdapter<WalletItem> {
    public BalanceAdapter(Context context, List<WalletItem> datas) {
        super(context, datas, R.layout.layout_balance);
    }

    @Override
    public void convert(final ViewHolder holder, List<WalletItem> datas, final int position) {
        WalletItem item = datas.get(position);
        int type = item.getPayType();
        float amount = item.getAmount();
        // Only positive amounts get a "+" prefix. Negative values keep their own minus sign and
        // zero gets none. For example, 12.5 shows "+12.5", -3.0 shows "-3.0" and 0 shows "0.0".
        String num = amount >0 ?"+"+amount:""+amount;
        holder.setText(R.id.tv_laout_balance_num,num);
        holder.setText(R.id.tv_laout_balance_date,
                TimeUtil.formatTimeInMillis(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        // Type 0 and any unlisted type show no label, so a reused row keeps none from the item it
        // showed before.
        holder.setText(R.id.tv_laout_balance_type, "");
        // Types 1, 2 and 3 map to the charging-spend, Alipay top-up and WeChat top-up labels.
        switch (type) {
            case 0:
                break;
            case 1:
                holder.setText(R.id.tv_laout_balance_type, "充电消费");
                break;
            case 2:
                holder.setText(R.id.tv_laout_balance_type, "支付宝充值");
                break;
            case 3:
                holder.setText(R.id.tv_laout_balance_type, "微信充值");
                break;
        }
    }

}
