/*
 * Shows a monthly charging statistics screen. On start it takes the current year and month, shows
 * them as yyyy-MM, and posts them with the stored user token to a statistics endpoint. A
 * successful, non-empty response is walked from its last element to its first. The walk sums the
 * ali and wx amounts into three labels and fills parallel lists that feed a grouped two-series bar
 * chart. Tapping the date label opens a year-month picker limited to the past year, and the picked
 * month triggers the same request.
 */
package com.pelnolia.cheza.chargingpile.active;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.framelibrary.navigationbar.MyNavigationBar;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.pelnolia.cheza.chargingpile.R;
import com.pelnolia.cheza.chargingpile.adapter.IndexAxisValueFormatter;
import com.pelnolia.cheza.chargingpile.base.BaseActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.RequestParams;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.NetworkUtil;
import com.pelnolia.cheza.chargingpile.utils.PromptUtil;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.TimeUtil;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.Charlist;
import com.pelnolia.cheza.chargingpile.vo.ChartVo;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 充电收益统计
 */
public class ChartActivity extends BaseActivity implements OnDateSetListener {
    /**
     * tvTotle shows the sum of the ali and wx totals, not a separate value from the response.
     */
    private TextView tvDate, tvAli, tvWx, tvTotle;
    private BarChart barChart;
    /**
     * mMonth is 1-based (1..12), matching the month that onDateSet passes to the request.
     */
    private int mYear, mMonth;
    /**
     * Running totals; both are reset to zero before each non-empty response is summed.
     */
    private float aliMoney = 0;
    private float wxMoney = 0;
    /**
     * xList, y1list and y2list are parallel lists: index i in each holds the label, count and
     * amount of the same month.
     */
    private List<String> xList = new ArrayList<>();
    private List<Integer> y1list = new ArrayList<>();
    private List<Float> y2list = new ArrayList<>();

    @Override
    protected void setContent() {
        setContentView(R.layout.activity_chart);
    }

    @Override
    protected void initView() {
        new MyNavigationBar.Builder(this).setLeftDefaloutIcon().setTitle("充电统计").build();
        tvDate = (TextView) viewById(R.id.tv_ac_chart_date);
        barChart = (BarChart) viewById(R.id.bar_chart);
        tvAli = (TextView) viewById(R.id.tv_ac_chart_ali);
        tvWx = (TextView) viewById(R.id.tv_ac_chart_wx);
        tvTotle = (TextView) viewById(R.id.tv_ac_chart_totle);
    }

    @Override
    protected void initData() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1..12; month index 2 becomes 3.
        mMonth = calendar.get(Calendar.MONTH) + 1;
        // Single-digit months are zero-padded, so month 3 shows as year + "-03", matching the
        // yyyy-MM label written by onDateSet.
        if (mMonth < 10) {
            tvDate.setText(mYear + "-0" + mMonth);
        } else {
            tvDate.setText(mYear + "-" + mMonth);
        }

        getDataByNet(mYear, mMonth);
    }

    private void getDataByNet(int year, int month) {
        // Without a network, only a toast is shown; no progress dialog opens and the previous data
        // stays on screen.
        if (!NetworkUtil.checkNet(mContext)) {
            ToastUtil.showShortToast(mContext, "没有网了，请检查网络");
            return;
        }
        // The progress dialog opened here is closed in onAfter, and also in onFail.
        PromptUtil.showTransparentProgress(mContext, false);
        RequestParams params = new RequestParams();
        params.add("year", "" + year);
        params.add("month", "" + month);
        // The bearer token is read from the stored user info on every request, so a logged-in user
        // must be stored before this screen loads data.
        OkHttpUtils.post().tag(mContext).url(BaseURL.BASE_URL + "api/statistics/statisticsLeaseLog")
                .addHeader("Authorization", "Bearer " + SharePreUtil.getUserInfo(mContext).getUser().getToken())
                .params(params.getMap()).build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e(TAG, "onSuccess: " + response);
                        // If parsing yields null or the list is null or empty, nothing is cleared,
                        // so the labels and chart keep the previous month's values.
                        ChartVo chartVo = JSON.parseObject(response, ChartVo.class);
                        if (chartVo != null) {
                            List<Charlist> chartList = chartVo.getStatisticsLeaseLog();
                            if (chartList != null && chartList.size() > 0) {
                                // The lists are cleared before refilling so that repeated queries
                                // do not append to older months.
                                xList.clear();
                                y1list.clear();
                                y2list.clear();
                                aliMoney = 0;
                                wxMoney = 0;
                                // The loop runs from the last element to the first, so the x axis
                                // order is the reverse of the response order; a response [A, B, C]
                                // gives labels C, B, A.
                                for (int i = chartList.size() - 1; i > -1; i--) {
                                    aliMoney = aliMoney + chartList.get(i).getAliMoneyAmount();
                                    wxMoney = wxMoney + chartList.get(i).getWxMoneyAmount();

                                    xList.add(chartList.get(i).getMonth() + "月");
                                    y1list.add(chartList.get(i).getFrequency());
                                    y2list.add(chartList.get(i).getMoneyAmount());
                                    // The labels and the chart are redrawn on every pass with the
                                    // data gathered so far, so the final pass leaves the complete
                                    // totals on screen.
                                    tvAli.setText("¥" + aliMoney);
                                    tvWx.setText("¥" + wxMoney);
                                    // The total is a float sum printed in Java's float form; for
                                    // example, 12.5 and 3.0 show as "¥15.5".
                                    tvTotle.setText("¥" + (aliMoney + wxMoney));
                                    setTwoBarChart(barChart, xList, y1list, y2list, "充电次数(单位：次)", "消费金额（单位：元）");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMessage) {
                        ToastUtil.showShortToast(mContext, errMessage);
                        PromptUtil.closeTransparentDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        PromptUtil.closeTransparentDialog();
                    }
                });
    }

    @Override
    protected void initClick() {
        // Only tvDate is registered, so every click reaching onClick opens the picker.
        tvDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The picker offers year and month only, ranging from oneYear before now up to now, and
        // starts at the current time.
        TimePickerDialog timePickerDialog = new TimePickerDialog.Builder().setType(Type.YEAR_MONTH).setCallBack(this)
                .setCancelStringId("取消").setSureStringId("确定").setTitleStringId("")
                .setYearText("").setMonthText("月")
                .setMinMillseconds(System.currentTimeMillis() - oneYear).setMaxMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis()).setThemeColor(getResources().getColor(R.color.zhu_color))
                .setWheelItemTextNormalColor(getResources().getColor(R.color.edit_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.import_color)).build();
        timePickerDialog.show(getSupportFragmentManager(), "YEAR_MONTH");
    }

    /**
     * 两种数据的数据图
     */
    public static void setTwoBarChart(BarChart barChart, List<String> xList, List<Integer> y1data, List<Float> y2data, String y1title, String y2title) {
        // The callers must pass lists where y2data has at least as many entries as y1data and
        // xList has one label per bar group.
        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(true);
        barChart.setExtraBottomOffset(10);
        barChart.setExtraTopOffset(30);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴在底部展示
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(14f);
        xAxis.setTextColor(Color.parseColor("#333333"));
        xAxis.setGranularity(1f);
        // One label per month; centred labels with granularity 1 put each label under its group
        // rather than at a bar edge.
        xAxis.setLabelCount(xList.size());
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xList)); //设置x轴的数据值
        YAxis axisLeft = barChart.getAxisLeft(); //获取左侧Y轴对象
        axisLeft.setTextColor(Color.parseColor("#333333"));
        axisLeft.setTextSize(14f);
        // The left axis serves the first dataset (counts) with a fixed 0..30 range that is not
        // derived from the data.
        axisLeft.setAxisMaximum(30f);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setDrawGridLines(true);
        axisLeft.setGranularityEnabled(true);
        YAxis axisRight = barChart.getAxisRight();//获取右侧Y轴对象
        axisRight.setTextColor(Color.parseColor("#333333"));
        // The right axis serves the second dataset (amounts) with a fixed 0..1000 range.
        axisRight.setAxisMaximum(1000f);
        axisRight.setAxisMinimum(0f);
        axisRight.setTextSize(14f);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawZeroLine(false);
        axisRight.setGranularityEnabled(false);
        Legend mLegend = barChart.getLegend(); //动态设置图例说明
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT); //水平对齐方式
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP); //垂直文本对齐方式
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL); //方向
        mLegend.setDrawInside(false);
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT); //从左到右布局（图例文字与图例样式的布局）
        mLegend.setForm(Legend.LegendForm.SQUARE); //设置图例样式
        mLegend.setTextSize(14f); //文字大小
        // The data is set after the axis and legend setup, and before the animation and redraw.
        setTwoBarChartData(barChart, xList, y1data, y2data, y1title, y2title);
        barChart.animateX(1500); //展示动画，参数是动画执行时间
        barChart.invalidate(); //必需的方法
    }

    private static void setTwoBarChartData(BarChart barChart, List<String> xList, List<Integer> y1data, List<Float> y2data, String y1title, String y2title) {
        ArrayList<BarEntry> barEntries1 = new ArrayList<>();
        ArrayList<BarEntry> barEntries2 = new ArrayList<>();
        // The loop bound comes from y1data, so y2data.get(i) fails if y2data is shorter.
        int size = y1data.size();
        for (int i = 0; i < size; i++) {
            // The x value is just the index; groupBars below moves each pair into its group slot.
            float val = i;
            barEntries1.add(new BarEntry(val, y1data.get(i))); //柱子对应的x和y轴的值
            barEntries2.add(new BarEntry(val, y2data.get(i)));
        }
        //如果已存在数据，就更新数据
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            BarDataSet dataSet1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            BarDataSet dataSet2 = (BarDataSet) barChart.getData().getDataSetByIndex(1);
            dataSet1.setValues(barEntries1);
            dataSet2.setValues(barEntries2);
            barChart.getBarData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet dataSet1 = new BarDataSet(barEntries1, y1title);
            BarDataSet dataSet2 = new BarDataSet(barEntries2, y2title);
            dataSet1.setColor(Color.parseColor("#4fb281"));
            dataSet2.setColor(Color.parseColor("#ffa82c"));
            // Linking each dataset to its own axis lets counts and amounts use their separate
            // scales.
            dataSet1.setAxisDependency(YAxis.AxisDependency.LEFT); //设置和Y轴对应的标志位
            dataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);
            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet1);
            dataSets.add(dataSet2);
            BarData barData = new BarData(dataSets);
            barData.setValueTextSize(10f);
            barData.setBarWidth(0.9f); //设置柱子宽度
            barData.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "" + value;
                }
            });
            barChart.setData(barData);
        }
        // With two bars of 0.4, a bar space of 0 and a group space of 0.2, a group is 2 × (0.4 +
        // 0) + 0.2 = 1.0 wide.
        barChart.getBarData().setBarWidth(0.4f); //设置柱子宽度
        barChart.getXAxis().setAxisMinimum(0); //设置X轴范围的最小值 否则柱子显示不完整
        // The x range is the group width times the number of months; for 12 months, 1.0 × 12 gives
        // 0..12.
        barChart.getXAxis().setAxisMaximum(0 + barChart.getBarData().getGroupWidth(0.2f, 0) * xList.size());
        // Starting at x = 0, group i occupies x from i to i + 1, so each pair of bars sits inside
        // the axis range set above.
        barChart.groupBars(0, 0.2f, 0); // 从x=0开始分组，组间距0.2，柱间距0
    }

    /**
     * The int product 365·24·60·60 = 31,536,000 fits in an int, and the final 1000L widens it to a
     * long of 31,536,000,000 ms.
     */
    long oneYear = 365 * 24 * 60 * 60 * 1000L;

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The label uses the yyyy-MM pattern, like the zero-padded text from initData.
        tvDate.setText(TimeUtil.formatTimeInMillis(millseconds, "yyyy-MM"));

        int year = Integer.valueOf(TimeUtil.formatTimeInMillis(millseconds, "yyyy"));
        // Pattern "M" yields the month without padding (1..12), so the request gets the same
        // 1-based month value as initData sends.
        int mount = Integer.valueOf(TimeUtil.formatTimeInMillis(millseconds, "M"));
        getDataByNet(year, mount);
    }
}
