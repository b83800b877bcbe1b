/*
 * Binds charging orders to list rows. Each row shows the station name, profit text, start time,
 * duration, energy and pile name. A status icon is chosen by the finish flag.
 */
package com.pelnolia.cheza.chargingpile.adapter;

import android.content.Context;

import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.commtentAdapter.CommonRecyclerAdapter;
import com.pelnolia.cheza.chargingpile.commtentAdapter.ViewHolder;
import com.pelnolia.cheza.chargingpile.utils.TimeUtil;
import com.pelnolia.cheza.chargingpile.vo.OrderItem;

import java.util.List;

public class OrderAdapter extends CommonRecyclerAdapter<OrderItem> {
    public OrderAdapter(Context context, List<OrderItem> datas) {
        super(context, datas, R.layout.layout_order);
    }

    @Override
    public void convert(ViewHolder holder, List<OrderItem> datas, int position) {
        OrderItem item = datas.get(position);
        holder.setText(R.id.tv_layout_order_name, item.getParkingname());
        holder.setText(R.id.tv_layout_order_money, item.getProfit());
        // The start time is formatted with two spaces between the date and the time.
        holder.setText(R.id.tv_layout_order_date,
                TimeUtil.formatTimeInMillis(item.getStartTime(), "yyyy-MM-dd  HH:mm:ss"));
        // Concatenating with an empty string passes the duration, and the energy on the next line,
        // as text.
        holder.setText(R.id.tv_layout_order_time,item.getTimes()+"");
        holder.setText(R.id.tv_layout_order_du,item.getElectric()+"");
        holder.setText(R.id.tv_layout_order_stubnum,"充电桩："+item.getChargingpilename());

        // Finish value 0 shows the in-progress icon and 1 shows the finished icon.
        switch (item.getFinish()) {
            case 0:
                holder.setImageResource(R.id.iv_layout_order, R.mipmap.icon_ing);
                break;
            case 1:
                holder.setImageResource(R.id.iv_layout_order, R.mipmap.icon_finished);
                break;

        }

    }
}
