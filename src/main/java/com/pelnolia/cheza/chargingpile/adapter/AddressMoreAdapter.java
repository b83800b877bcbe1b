/*
 * Binds Baidu map search results to rows of the layout_address_more layout, one point of interest
 * per row, showing its name and its address. The base adapter calls convert once for each position
 * it binds.
 */
package com.pelnolia.cheza.chargingpile.adapter;

import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.commtentAdapter.CommonRecyclerAdapter;
import com.pelnolia.cheza.chargingpile.commtentAdapter.ViewHolder;

import java.util.List;

public class AddressMoreAdapter extends CommonRecyclerAdapter<PoiInfo> {
    public AddressMoreAdapter(Context context, List<PoiInfo> data) {
        super(context, data, R.layout.layout_address_more);
    }

    @Override
    public void convert(ViewHolder holder, List<PoiInfo> data, int position) {
        // The row reads from the list passed in, so position must lie within that list's range.
        PoiInfo poiInfo = data.get(position);
        holder.setText(R.id.tv_ac_search_mudidi_name,poiInfo.name);
        holder.setText(R.id.tv_ac_search_mudidi_address,poiInfo.address);
    }
}
