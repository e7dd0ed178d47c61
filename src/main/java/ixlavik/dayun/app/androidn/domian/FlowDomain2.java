/*
 * Serializable holder for one traffic entry with snake_case fields: two String flags, a name and
 * three float amounts.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

public class FlowDomain2 implements Serializable {
    /**
     * carry_over_flag is kept as text and is never interpreted here.
     */
    private String carry_over_flag;
    private String flow_type;//流量类型[0:信誉加油包 1:主套餐]
    /**
     * The three amounts are set independently and default to 0.0f. Nothing derives the balance
     * from total minus used, so with a total of 10 and 3 used, the balance stays whatever was set
     * rather than 7.
     */
    private float flow_used;//已使用流量
    private float flow_balance;//剩余流量
    private String flow_name;//流量名称
    private float flow_total;//流量总额

    public String getCarry_over_flag() {
        return carry_over_flag;
    }

    public void setCarry_over_flag(String carry_over_flag) {
        this.carry_over_flag = carry_over_flag;
    }

    public String getFlow_type() {
        return flow_type;
    }

    public void setFlow_type(String flow_type) {
        this.flow_type = flow_type;
    }

    public float getFlow_used() {
        return flow_used;
    }

    public void setFlow_used(float flow_used) {
        this.flow_used = flow_used;
    }

    public float getFlow_balance() {
        return flow_balance;
    }

    public void setFlow_balance(float flow_balance) {
        this.flow_balance = flow_balance;
    }

    public String getFlow_name() {
        return flow_name;
    }

    public void setFlow_name(String flow_name) {
        this.flow_name = flow_name;
    }

    public float getFlow_total() {
        return flow_total;
    }

    public void setFlow_total(float flow_total) {
        this.flow_total = flow_total;
    }
}
