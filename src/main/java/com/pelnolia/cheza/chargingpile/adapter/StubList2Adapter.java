/*
 * Lists PackInfo parking sites with name, address, free and total pile counts, and price per unit.
 * Each row also shows the distance from a reference point given at construction. Each bind
 * converts the site's GPS position to Baidu coordinates, measures the distance and formats it in
 * metres or kilometres. Tapping the distance field passes the row position to an optional listener
 * registered later.
 */
package com.pelnolia.cheza.chargingpile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.commtentAdapter.CommonRecyclerAdapter;
import com.pelnolia.cheza.chargingpile.commtentAdapter.ViewHolder;
import com.pelnolia.cheza.chargingpile.vo.PackInfo;

import java.util.List;

public class StubList2Adapter extends CommonRecyclerAdapter<PackInfo> {
    /**
     * This is the common start point for every row's distance; it is fixed in the constructor and
     * treated as Baidu coordinates by setDistance.
     */
    private LatLng latLng;
    public StubList2Adapter(Context context, List<PackInfo> datas,LatLng latLng) {
        super(context, datas, R.layout.layout_stub_list);
        this.latLng=latLng;
    }

    @Override
    public void convert( ViewHolder holder, List<PackInfo> datas, final int position) {
        PackInfo item=datas.get(position);
        holder.setText(R.id.tv_layout_selecte_title,item.getParkingname());
        holder.setText(R.id.tv_layout_selecte_address,item.getAdress());
        holder.setText(R.id.tv_layout_selecte_freenumber,item.getFreeChargingPilesNum()+"个空闲桩");
        // With numeric counts, free and in-use piles are added before the text is appended, so 2
        // free and 4 in use give "6个充电桩".
        holder.setText(R.id.tv_layout_selecte_totlenumber,item.getFreeChargingPilesNum()+item.getUseChargingPilesNum()+"个充电桩");
        holder.setText(R.id.tv_layout_selecte_price,item.getdCchargingPilePrice()+"元/度");
        setDistance((TextView) holder.getView(R.id.tv_layout_selecte_licheng),latLng,getLatlgt(item.getLat(),item.getLgt()));
        // A new listener is attached on every bind, so a recycled row reports its current
        // position. Clicks are ignored until setOnLocationListener has been called.
        holder.getView(R.id.tv_layout_selecte_licheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationListener!=null){
                    locationListener.locationClick(position);
                }
            }
        });

    }

    private OnLocationListener locationListener;

    public void setOnLocationListener(OnLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public interface OnLocationListener{
        void locationClick(int position);
    }

    /**
     * 计算距离
     */
    private void setDistance(TextView tvDistace, LatLng startLatLng, LatLng endLatLng) {
        //百度坐标
        double distance = DistanceUtil.getDistance(startLatLng, endLatLng);
        // Distances of 1000 m or more show one decimal in km, so 2460 m shows "2.5km". Shorter
        // distances drop the fraction, so 999.9 m shows "999m".
        if (distance >= 1000) {
            tvDistace.setText("  " + String.format("%.1f", distance/1000) + "km");
        } else {
            tvDistace.setText("  " + (int) distance + "m");

        }
    }
    /**
     * 坐标
     */
    private LatLng getLatlgt(double lat, double lng) {
        // Each call builds a converter that maps the site's GPS coordinates into Baidu coordinates
        // to match the reference point.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lng));
        return converter.convert();
    }


}
