/*
 * Describes one drawer row: its label text, an image resource id and whether the row is a header
 * rather than a normal entry. The label and image can be changed through setters, but the header
 * flag is fixed when the row is built.
 */
package pe.jalvedex.movil.bean;

public class DrawerItem {

    String ItemName;
    int imgResID;
    boolean esHeader;

    public DrawerItem(String itemName, int imgResID, boolean esHeader) {
	super();
	ItemName = itemName;
	this.imgResID = imgResID;
	this.esHeader = esHeader;
    }

    /**
     * Two-argument form for ordinary entries: the header flag is always false here.
     */
    public DrawerItem(String itemName, int imgResID) {
	super();
	ItemName = itemName;
	this.imgResID = imgResID;
	this.esHeader = false;
    }

    public String getItemName() {
	return ItemName;
    }

    public void setItemName(String itemName) {
	ItemName = itemName;
    }

    public int getImgResID() {
	return imgResID;
    }

    public void setImgResID(int imgResID) {
	this.imgResID = imgResID;
    }

    public boolean esHeader() {
	return esHeader;
    }
}
