package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * Status of a trip query ("OK" when the list is valid).
 */
public class ServiceStatusDomain implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
