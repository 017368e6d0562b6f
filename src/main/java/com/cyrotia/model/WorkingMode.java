package com.cyrotia.model;

import java.util.HashMap;
import java.util.Map;

/**
 * When a hotel answers its chat: always, or on the days of the schedule (1 to 7), with a text for
 * the hours outside it.
 */
public final class WorkingMode {
    private boolean always;
    private String outOfWorkInfoStr;
    private Map<Integer, WorkingPeriod> daysSchedule;

    public boolean isAlways() {
        return always;
    }

    public void setAlways(Boolean always) {
        this.always = always;
    }

    public String getOutOfWorkInfoStr() {
        return outOfWorkInfoStr;
    }

    public void setOutOfWorkInfoStr(String outOfWorkInfoStr) {
        this.outOfWorkInfoStr = outOfWorkInfoStr;
    }

    public Map<Integer, WorkingPeriod> getDaysSchedule() {
        return daysSchedule;
    }

    public void setDaysSchedule(HashMap<Integer, WorkingPeriod> daysSchedule) {
        this.daysSchedule = daysSchedule;
    }
}
