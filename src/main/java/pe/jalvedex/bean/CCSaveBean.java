package pe.jalvedex.bean;

/**
 * A stored card as listed to the user: masked number, card type and whether it is the chosen one.
 */
public class CCSaveBean {
    /**
     * Every string is null until set.
     */
    private String id;
    private String last4;
    private String typeCC;
    /**
     * False until setSelected is called.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getTypeCC() {
        return typeCC;
    }

    public void setTypeCC(String typeCC) {
        this.typeCC = typeCC;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
