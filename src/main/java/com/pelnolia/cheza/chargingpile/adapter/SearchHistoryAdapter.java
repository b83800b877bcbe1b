/*
 * Shows past search strings as rows, each with a delete icon. Clicking the icon passes the row
 * position to an optional listener registered through setOnDeleteClickListener.
 */
package com.pelnolia.cheza.chargingpile.adapter;

import android.content.Context;
import android.view.View;

import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.commtentAdapter.CommonRecyclerAdapter;
import com.pelnolia.cheza.chargingpile.commtentAdapter.ViewHolder;

import java.util.List;

public class SearchHistoryAdapter extends CommonRecyclerAdapter<String> {
    public SearchHistoryAdapter(Context context, List<String> data) {
        super(context, data, R.layout.layout_history);
    }

    @Override
    public void convert(ViewHolder holder,final  List<String> data,final int position) {
        holder.setText(R.id.tv_layout_history,data.get(position));
        // Rebinding replaces the click listener, so a recycled row reports the position it now
        // shows. With no listener set, the click is ignored.
        holder.getView(R.id.iv_layout_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onDelete(position);
                }
            }
        });
    }
    private onDeleteClickListener listener;

    public void setOnDeleteClickListener(onDeleteClickListener listener) {
        this.listener = listener;
    }

    public interface onDeleteClickListener{
        void onDelete(int positon);
    }

}
