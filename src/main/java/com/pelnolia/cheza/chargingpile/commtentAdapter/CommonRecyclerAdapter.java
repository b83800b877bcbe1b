package com.pelnolia.cheza.chargingpile.commtentAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: every row uses one layout and is filled by
 * convert. The list is kept by reference, so the caller changes it in place and then calls
 * notifyDataSetChanged.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mData;
    private int mLayoutId;
    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;

    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutId = layoutId;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(mLayoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it is right even after rows moved.
                int current = holder.getAdapterPosition();
                if (mItemClickListener != null && current != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(current);
                }
            }
        });
        convert(holder, mData, position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Fills one row from data.get(position).
     */
    public abstract void convert(ViewHolder holder, List<T> data, int position);

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
