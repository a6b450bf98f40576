package com.brisalin.pay.bean;

import java.util.List;

/**
 * A benefit offered by a provider on the prices of a showtime: the texts for its input box and
 * the codes already applied, up to maxCode of them.
 */
public class ProviderBenefits {

    private String label;
    private String name;
    private String action;
    private String desc;
    private String errorMessage;
    /**
     * This is 0 on a new bean until set. The class itself never compares codes.size() with it.
     */
    private int maxCode;
    /**
     * The list passed to setCodes is stored as the same reference, so later changes to that list
     * show here. It is null until set.
     */
    private List<String> codes;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getMaxCode() {
        return maxCode;
    }

    public void setMaxCode(int maxCode) {
        this.maxCode = maxCode;
    }

    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }
}
