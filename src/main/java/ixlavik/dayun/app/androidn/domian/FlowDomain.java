/*
 * Holds one data plan's name and price as strings; the price must be parsed before any sums, and a
 * null or non-numeric price is not rejected here.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * 流量套餐：名称和每月价格（元），见 assets/flow_products.json
 */
public class FlowDomain implements Serializable {
    private String productName;
    private String productPrice;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
