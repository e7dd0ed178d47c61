/*
 * Wraps a vehicle's charging reservations as one list of ListBean items. Each item holds an id, a
 * start time, a duration, a status code and three charging readings as text. Nothing here sorts,
 * validates or converts values, so readers use times, status and readings as they arrive.
 */
package ixlavik.dayun.app.androidn.domian;

import java.util.List;

/**
 * The charging reservations of a vehicle (srresult of execute/{userId}/{vin}/vehicleControl/queryOrderCarChargeMap),
 * newest first.
 */
public class AppointmentRechargeDomain {

    /**
     * No default list is created, so this stays null until a setter or JSON mapper fills it; check
     * for null before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so it can be built without an AppointmentRechargeDomain instance.
     */
    public static class ListBean {
        private int id;
        /** Start, epoch milliseconds. */
        private long startTime;
        /** Hours. */
        private int durationTime;
        /** 0 failed, 1 reserved, 2 cancelled, 3 charging, 4..12 ended (see AppointmentRechargeAdapter). */
        private int status;
        /**
         * The three charging readings are strings, so any arithmetic must parse them first and
         * cope with null or non-numeric text.
         */
        private String OBCChargeCurrent;
        private String OBCChargeVolt;
        private String BMSChargeRemainTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        /**
         * With getStartTime, the end instant is startTime + durationTime × 3,600,000 ms. For
         * example, 2 hours adds 7,200,000 ms. Multiply as long, because the int product overflows
         * past about 596 hours.
         */
        public int getDurationTime() {
            return durationTime;
        }

        public void setDurationTime(int durationTime) {
            this.durationTime = durationTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getOBCChargeCurrent() {
            return OBCChargeCurrent;
        }

        public void setOBCChargeCurrent(String OBCChargeCurrent) {
            this.OBCChargeCurrent = OBCChargeCurrent;
        }

        public String getOBCChargeVolt() {
            return OBCChargeVolt;
        }

        public void setOBCChargeVolt(String OBCChargeVolt) {
            this.OBCChargeVolt = OBCChargeVolt;
        }

        public String getBMSChargeRemainTime() {
            return BMSChargeRemainTime;
        }

        public void setBMSChargeRemainTime(String BMSChargeRemainTime) {
            this.BMSChargeRemainTime = BMSChargeRemainTime;
        }
    }
}
