package ixlavik.dayun.app.androidn.domian;

import java.util.List;

/**
 * One item of the car check (srresult.alertsV2 of vehicles/{userId}/{vin}/alerts as the car-check page reads it):
 * value 1 = abnormal; detail lists its past reports.
 */
public class CarCheckDomain {

    private String name;
    private String content;
    private int value;
    private List<DetailBean> detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    /** One report of the item. */
    public static class DetailBean {

        private String content;
        private String timestamp;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
