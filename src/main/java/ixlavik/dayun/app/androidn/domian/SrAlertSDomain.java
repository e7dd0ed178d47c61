/*
 * Holds one alert as name, content and value strings; value is text, so a check must match "0"
 * exactly with equals, and null does not equal "0".
 */
package ixlavik.dayun.app.androidn.domian;

/**
 * One alert of the vehicle (srresult.alertsV2 of vehicles/{userId}/{vin}/alerts): "0" = no alert.
 */
public class SrAlertSDomain {

    private String name;
    private String content;
    private String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
