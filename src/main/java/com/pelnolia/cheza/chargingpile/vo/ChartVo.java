/*
 * Wraps a list of Charlist rows; its getter never returns null.
 */
package com.pelnolia.cheza.chargingpile.vo;

import java.util.ArrayList;
import java.util.List;

public class ChartVo {
    private List<Charlist> statisticsLeaseLog;

    public List<Charlist> getStatisticsLeaseLog() {
        // The empty list is not stored, so adding to it changes nothing.
        if(statisticsLeaseLog==null)return new ArrayList<>();
        return statisticsLeaseLog;
    }

    public void setStatisticsLeaseLog(List<Charlist> statisticsLeaseLog) {
        this.statisticsLeaseLog = statisticsLeaseLog;
    }
}
