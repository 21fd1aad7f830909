/*
 * Holds one product of the products answer, read-only apart from the checked flag that a screen
 * toggles.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;

/**
 * A membership product; checked is the screen's selection, not the server's.
 */
public class ProductVO {
    private String productNo;
    private String name;
    private double price;
    private double oldPrice;
    private List<ProductFeatureVO> productFeatures;
    /**
     * Gson skips transient fields, so checked is never read from or written to JSON and starts
     * false on every parsed product.
     */
    private transient boolean checked;

    public String getProductNo() {
        return productNo;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
