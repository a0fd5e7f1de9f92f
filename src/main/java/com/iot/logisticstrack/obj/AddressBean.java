/*
 * One node of the province, city and district tree; AreaPickerView treats a null or empty children
 * list as a leaf.
 */
package com.iot.logisticstrack.obj;

import java.util.List;

/**
 * 省市区地址
 */
public class AddressBean {

    private String label;
    private List<AddressBean> children;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<AddressBean> getChildren() {
        return children;
    }

    public void setChildren(List<AddressBean> children) {
        this.children = children;
    }
}
