/*
 * Shows a filter screen for charging piles and keeps each choice in two places: fields of the
 * activity that mirror what is shown, and the MyApplication singleton. On start, initData reads
 * the stored city, range, free-switch and money codes and replays them through setUi. Taps then
 * change the views and write straight back to MyApplication. The range gauge is five dot images
 * joined by four connector views, painted by setImage from a step index 0..4 that stands for 0, 1,
 * 5, 10 or 100 (all) km. Confirming packs the four stored codes into one string under the extra
 * "value" and finishes with result code 2.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.application.MyApplication;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.utils.StringUtil;
import com.pelnolia.cheza.chargingpile.vo.SelecteVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选界面
 */
public class SelecteActivity extends BaseActivity {

    /**
     * 开关，以及距离范围的五个档位
     */
    private ImageView ivStatus, ivOne, ivTwo, ivThree, ivFour, ivFive;

    /**
     * 城市
     *      0无  1北京  2天津
     *      3上海  4广州
     *      5深圳
     * 范围：
     *      0.1.5.10公里
     *      100全部
     * 开关：0关  1开
     * 金额
     *      0无
     *      1收费
     *      2免费
     */
    private int cityStatus = 0, fanweiStatus = 0;
    /**
     * iffree holds 0 or 1 and decides which way a tap on the switch flips it; isCharge holds the
     * money code 0, 1 or 2, the same codes that are stored in MyApplication.
     */
    private int iffree = 0, isCharge = 0;

    /**
     * 北京  天津
     * 上海  广州
     * 深圳  范围
     * 收费  免费
     * 确认筛选
     */
    private TextView tvBj, tvTj, tvSh, tvGz, tvSz,
            tvFanwei, tvShoufei, tvMianfei, tvSure;
    /**
     * Shows the address taken from MyApplication; reset makes it visible again.
     */
    private TextView tvAddress;
    private SelecteVo selecteInfo;
    /**
     * Row holding the range gauge: visible for no city and for Beijing, gone for the other four
     * cities.
     */
    private LinearLayout ll;

    /**
     * The four connector views of the range gauge, kept in viewList in this order and painted by
     * setImage.
     */
    private View one, two, three, four;

    /**
     * Inflates the layout whose views initView then looks up by id.
     */
    @Override
    protected void setContent() {
        setContentView(R.layout.activity_selecte);
    }

    /**
     * Binds every view used later; initData, setUi and the listeners dereference these fields, so
     * they must be assigned before any of those runs.
     */
    @Override
    protected void initView() {

        // The right-hand text of the navigation bar works as the reset button for all four
        // filters.
        MyNavigationBar bar = new MyNavigationBar.Builder(this).setLeftDefaloutIcon()
                .setTitle("筛选").setRightText("重置").build();
        // Reset clears both the screen (all zeros, which shows the range layout) and the stored
        // choices. isBjRangeReset is left unchanged.
        bar.setOnClickListener(R.id.right_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAddress.setVisibility(View.VISIBLE);
                setUi(0,0,0,0);
                MyApplication.getApp().setCityStatus(0);
                MyApplication.getApp().setFanweiStatus(0);
                MyApplication.getApp().setFreeStatus(0);
                MyApplication.getApp().setMoneyStatus(0);
            }
        });

        tvFanwei = viewById(R.id.tv_ac_selecte_juli);
        tvSh = viewById(R.id.tv_ac_selecte_sh);
        tvBj = viewById(R.id.tv_ac_selecte_bj);
        tvGz = viewById(R.id.tv_ac_selecte_gz);
        tvSz = viewById(R.id.tv_ac_selecte_sz);
        tvTj = viewById(R.id.tv_ac_selecte_tj);
        ivStatus = viewById(R.id.iv_ac_selecte_status);
        tvShoufei = viewById(R.id.tv_ac_selecte_shoufei);
        tvMianfei = viewById(R.id.tv_ac_selecte_mianfei);
        tvSure = viewById(R.id.tv_ac_selecte_sure);
        tvAddress = viewById(R.id.tv_ac_selecte_location);

        // 布局
        ll = viewById(R.id.ll);

        // 距离档位
        ivOne = (ImageView) findViewById(R.id.one);
        ivTwo = (ImageView) findViewById(R.id.two);
        ivThree = (ImageView) findViewById(R.id.three);
        ivFour = (ImageView) findViewById(R.id.four);
        ivFive = (ImageView) findViewById(R.id.five);

        one = (View) findViewById(R.id.view_one);
        two = (View) findViewById(R.id.view_two);
        three = (View) findViewById(R.id.view_three);
        four = (View) findViewById(R.id.view_four);
    }

    /**
     * 设置图片样式 与横线
     * @param type 选中的档位
     */
    private void setImage(int type) {
        // Dots before the chosen step get the small image, the chosen dot the big image, and those
        // after it the gray image. For example, type 2 gives small, small, big, gray, gray. type
        // is expected in 0..4, and ivList.get(type) is reached only when i equals type, so that
        // lookup stays in range.
        for (int i = 0; i < ivList.size(); i++) {
            if (i < type) {
                ivList.get(i).setImageResource(R.mipmap.small);
            } else if (i == type) {
                ivList.get(type).setImageResource(R.mipmap.big);
            } else if (i > type) {
                ivList.get(i).setImageResource(R.mipmap.small_gray);
            }
        }
        // Connector i turns green when i is below type, so type 2 makes connectors 0 and 1 green
        // and 2 and 3 gray. Type 0 makes all four gray and type 4 makes all four green.
        for (int i = 0; i < viewList.size(); i++) {
            if (i < type) {
                viewList.get(i).setBackgroundColor(Color.parseColor("#4fb281"));
            } else {
                viewList.get(i).setBackgroundColor(Color.parseColor("#dddddd"));
            }
        }
    }

    /**
     * List order sets the step index used by setImage: ivOne is step 0 (0 km) up to ivFive as step
     * 4 (all). It is filled in initData; until then setImage loops over nothing.
     */
    private List<ImageView> ivList = new ArrayList<>();

    /**
     * Connectors in gauge order, filled in initData together with ivList.
     */
    private List<View> viewList = new ArrayList<>();

    /**
     * The lists must be filled before setUi is called, because setUi paints the gauge through
     * setImage.
     */
    @Override
    protected void initData() {

        ivList.add(ivOne);
        ivList.add(ivTwo);
        ivList.add(ivThree);
        ivList.add(ivFour);
        ivList.add(ivFive);

        viewList.add(one);
        viewList.add(two);
        viewList.add(three);
        viewList.add(four);

        tvAddress.setText("当前位置："+MyApplication.getApp().getAddStr());

        // Replays the stored codes. The argument order here is free, range, money, city, which
        // differs from the order city, range, free, money packed on confirm.
        setUi(MyApplication.getApp().getFreeStatus(),MyApplication.getApp().getFanweiStatus(),
                MyApplication.getApp().getMoneyStatus(), MyApplication.getApp().getCityStatus());
    }

    /**
     * Paints all four filters from their codes and copies them into the fields without writing to
     * MyApplication, so it serves both restoring stored values and reset. A code outside the
     * listed cases leaves that part of the screen and its field unchanged; for example, fanwei 3
     * changes neither the gauge nor fanweiStatus.
     */
    private void setUi(int free, int fanwei, int money, int cityStatus){
        // Maps a distance in km to a gauge step: 0 to step 0, 1 to 1, 5 to 2, 10 to 3 and 100 to
        // 4. The label and fanweiStatus keep the km value, not the step.
        switch (fanwei){
            case 0:
                setImage(0);
                tvFanwei.setText("0km");
                fanweiStatus = 0;
                break;
            case 1:
                setImage(1);
                tvFanwei.setText("1km");
                fanweiStatus = 1;
                break;
            case 5:
                setImage(2);
                fanweiStatus = 5;
                tvFanwei.setText("5km");
                break;
            case 10:
                setImage(3);
                fanweiStatus = 10;
                tvFanwei.setText("10km");
                break;
            case 100:
                setImage(4);
                tvFanwei.setText("全部");
                fanweiStatus = 100;
                break;
        }

        // Any nonzero free code turns the switch on and stores 1 in iffree, so a code of 2 shows
        // the same as 1.
        if (free == 0) {
            ivStatus.setImageResource(R.mipmap.btn_off);
            iffree = 0;
        } else {
            ivStatus.setImageResource(R.mipmap.btn_open);
            iffree = 1;
        }
        // For codes 1 and 2, exactly one of the two money buttons is green; code 0 grays both.
        switch (money){
            case 0: //无
                tvShoufei.setBackgroundResource(R.drawable.bg_selecte_gray);
                tvShoufei.setTextColor(getResources().getColor(R.color.hint_color));
                tvMianfei.setBackgroundResource(R.drawable.bg_selecte_gray);
                tvMianfei.setTextColor(getResources().getColor(R.color.hint_color));
                isCharge = 0;
                break;
            case 1://收费
                tvShoufei.setBackgroundResource(R.drawable.bg_selecte_green);
                tvShoufei.setTextColor(getResources().getColor(R.color.zhu_color));
                tvMianfei.setBackgroundResource(R.drawable.bg_selecte_gray);
                tvMianfei.setTextColor(getResources().getColor(R.color.hint_color));
                isCharge = 1;
                break;
            case 2: //免费
                tvMianfei.setBackgroundResource(R.drawable.bg_selecte_green);
                tvMianfei.setTextColor(getResources().getColor(R.color.zhu_color));
                tvShoufei.setBackgroundResource(R.drawable.bg_selecte_gray);
                tvShoufei.setTextColor(getResources().getColor(R.color.hint_color));
                isCharge = 2;
                break;
        }
        // Cities 0 and 1 show the range layout ll. Cities 2..5 hide it and clear isBjRangeReset.
        // City 0 and 1 leave isBjRangeReset as it was.
        switch (cityStatus){
            case 0:
                this.cityStatus = 0;
                ll.setVisibility(View.VISIBLE);
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                break;
            case 1:
                // The parameter shadows the field, hence the this. prefix; in this case the value
                // is 1.
                this.cityStatus = cityStatus;
                ll.setVisibility(View.VISIBLE);
                tvBj.setTextColor(getResources().getColor(R.color.zhu_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                break;
            case 2:
                this.cityStatus = 2;
                ll.setVisibility(View.GONE);
                isBjRangeReset = false;
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.zhu_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                break;
            case 3:
                this.cityStatus = 3;
                ll.setVisibility(View.GONE);
                isBjRangeReset = false;
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.zhu_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                break;
            case 4:
                this.cityStatus = 4;
                ll.setVisibility(View.GONE);
                isBjRangeReset = false;
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.zhu_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                break;
            case 5:
                this.cityStatus = 5;
                ll.setVisibility(View.GONE);
                isBjRangeReset = false;
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.zhu_color));
                break;
        }
    }

    /**
     * The plain views route to this activity's onClick, while the five gauge dots use their own
     * listeners below.
     */
    @Override
    protected void initClick() {

        ivStatus.setOnClickListener(this);
        tvShoufei.setOnClickListener(this);
        tvMianfei.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        tvBj.setOnClickListener(this);
        tvTj.setOnClickListener(this);
        tvSh.setOnClickListener(this);
        tvSz.setOnClickListener(this);
        tvGz.setOnClickListener(this);


        // Each dot listener repeats the setUi range mapping for one step and, unlike setUi, also
        // stores the km value in MyApplication.
        ivOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(0);
                tvFanwei.setText("0km");
                fanweiStatus = 0;
                MyApplication.getApp().setFanweiStatus(0);
            }
        });

        ivTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(1);
                tvFanwei.setText("1km");
                fanweiStatus = 1;
                MyApplication.getApp().setFanweiStatus(1);
            }
        });

        ivThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(2);
                tvFanwei.setText("5km");
                fanweiStatus = 5;
                MyApplication.getApp().setFanweiStatus(5);
            }
        });

        ivFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(3);
                tvFanwei.setText("10km");
                fanweiStatus = 10;
                MyApplication.getApp().setFanweiStatus(10);
            }
        });

        ivFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage(4);
                tvFanwei.setText("全部");
                fanweiStatus = 100;
                MyApplication.getApp().setFanweiStatus(100);
            }
        });

    }

    /**
     * Reused on every confirm; it is cleared first so it holds exactly the four codes.
     */
    private ArrayList<String> stringList = new ArrayList<>();
    /**
     * Starts false, so the first Beijing tap on a newly opened screen resets the range to 0 km,
     * even when setUi restored Beijing as the city.
     */
    boolean isBjRangeReset = false;

    /**
     * Filter branches update the views and write the new code to MyApplication. Confirm reads only
     * MyApplication, so the stored codes decide the result, not the mirror fields.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ac_selecte_status:
                // Flips based on iffree, which setUi seeded from the stored free code, and stores
                // the new 0 or 1.
                if (iffree == 1) {
                    ivStatus.setImageResource(R.mipmap.btn_off);
                    iffree = 0;
                    MyApplication.getApp().setFreeStatus(0);
                } else {
                    ivStatus.setImageResource(R.mipmap.btn_open);
                    iffree = 1;
                    MyApplication.getApp().setFreeStatus(1);
                }
                break;
            // Choosing a money button never clears it again; only reset brings the money code back
            // to 0.
            case R.id.tv_ac_selecte_shoufei:
                tvShoufei.setBackgroundResource(R.drawable.bg_selecte_green);
                tvShoufei.setTextColor(getResources().getColor(R.color.zhu_color));
                tvMianfei.setBackgroundResource(R.drawable.bg_selecte_gray);
                tvMianfei.setTextColor(getResources().getColor(R.color.hint_color));
                isCharge = 1;
                MyApplication.getApp().setMoneyStatus(1);
                break;
            case R.id.tv_ac_selecte_mianfei:
                MyApplication.getApp().setMoneyStatus(2);
                tvMianfei.setBackgroundResource(R.drawable.bg_selecte_green);
                tvMianfei.setTextColor(getResources().getColor(R.color.zhu_color));
                tvShoufei.setBackgroundResource(R.drawable.bg_selecte_gray);
                tvShoufei.setTextColor(getResources().getColor(R.color.hint_color));
                isCharge = 2;
                break;
            case R.id.tv_ac_selecte_bj:
                cityStatus = 1;
                // The on-screen and the stored range go back to 0 km only on the first Beijing tap
                // after isBjRangeReset was cleared, so a second Beijing tap keeps the range shown.
                if(!isBjRangeReset){
                    ll.setVisibility(View.VISIBLE);
                    setImage(0);
                    tvFanwei.setText("0km");
                    fanweiStatus = 0;
                    isBjRangeReset = true;
                    MyApplication.getApp().setFanweiStatus(0);
                }
                tvBj.setTextColor(getResources().getColor(R.color.zhu_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                // The city code is stored after any range reset above.
                MyApplication.getApp().setCityStatus(1);
                break;
            case R.id.tv_ac_selecte_tj:
                // The range row is hidden for a city, so the range goes back to 0 here and in
                // MyApplication; so it does for the other cities below.
                cityStatus = 2;
                ll.setVisibility(View.GONE);
                fanweiStatus = 0;
                MyApplication.getApp().setFanweiStatus(0);
                isBjRangeReset = false;
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.zhu_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                MyApplication.getApp().setCityStatus(2);
                break;
            // Works like Tianjin, except that only the stored range goes back to 0; the
            // fanweiStatus field and the gauge images keep their values. Guangzhou and Shenzhen
            // below work the same way.
            case R.id.tv_ac_selecte_sh:
                cityStatus = 3;
                ll.setVisibility(View.GONE);
                MyApplication.getApp().setFanweiStatus(0);
                isBjRangeReset = false;
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.zhu_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                MyApplication.getApp().setCityStatus(3);
                break;
            case R.id.tv_ac_selecte_gz:
                cityStatus = 4;
                isBjRangeReset = false;
                ll.setVisibility(View.GONE);
                MyApplication.getApp().setFanweiStatus(0);
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.zhu_color));
                tvSz.setTextColor(getResources().getColor(R.color.import_color));
                MyApplication.getApp().setCityStatus(4);
                break;
            case R.id.tv_ac_selecte_sz:
                cityStatus = 5;
                ll.setVisibility(View.GONE);
                MyApplication.getApp().setFanweiStatus(0);
                isBjRangeReset = false;
                tvBj.setTextColor(getResources().getColor(R.color.import_color));
                tvTj.setTextColor(getResources().getColor(R.color.import_color));
                tvSh.setTextColor(getResources().getColor(R.color.import_color));
                tvGz.setTextColor(getResources().getColor(R.color.import_color));
                tvSz.setTextColor(getResources().getColor(R.color.zhu_color));
                MyApplication.getApp().setCityStatus(5);
                break;
            // Packs the stored codes in the order city, range, free, money. For example, city 1,
            // range 5, switch 1 and money 2 give the list 1, 5, 1, 2 before StringUtil.linkStrings
            // joins it.
            case R.id.tv_ac_selecte_sure:
                stringList.clear();
                stringList.add(MyApplication.getApp().getCityStatus()+"");
                stringList.add(MyApplication.getApp().getFanweiStatus()+"");
                stringList.add(MyApplication.getApp().getFreeStatus()+"");
                stringList.add(MyApplication.getApp().getMoneyStatus()+"");
                Intent it = new Intent();
                Log.e(TAG, "onClick: "+StringUtil.linkStrings(stringList));
                it.putExtra("value", StringUtil.linkStrings(stringList));
                // The caller receives result code 2 with the joined string under "value"; finish
                // closes the screen right after.
                setResult(2, it);
                finish();
                break;
        }
    }
}
