/*
 * Turns the server's card array into CCSaveBean objects for display, masking each number down to
 * its last four digits and marking exactly one card as selected whenever the list is non-empty.
 */
package com.brisalin.card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.jalvedex.bean.CCSaveBean;

public class CardUtil {

    /**
     * The first card whose id equals cardId is selected, and clearing flagExist keeps later
     * duplicates unselected. For example, ids [a, b, b] with cardId b select only the second
     * entry; with cardId z nothing matches, so the first entry is selected. Entries lacking
     * "last4", "type2" or "id" are dropped by the empty catch.
     */
    public static List<CCSaveBean> parseCardsClients(JSONArray cards, String cardId) {
        boolean flagSelected = false;
        boolean flagExist = (cardId!=null);
        List<CCSaveBean> ccSaveBeanList = new ArrayList<>();
        for (int i = 0, len = cards.length(); i < len; i++) {
            try {
                CCSaveBean ccSaveBean = new CCSaveBean();

                JSONObject jsonObject = cards.getJSONObject( i );
                String last4 = jsonObject.getString("last4");
                // The stored value is the masked form; for example, "1234" becomes
                // "****-****-****-1234".
                last4 = "****-****-****-"+last4;
                ccSaveBean.setLast4(last4);
                ccSaveBean.setTypeCC(jsonObject.getString("type2"));
                ccSaveBean.setId(jsonObject.getString("id"));
                if(flagExist && cardId.equals(ccSaveBean.getId())){
                    ccSaveBean.setSelected(true);
                    flagSelected = true;
                    flagExist = false;
                }else{
                    ccSaveBean.setSelected(false);
                }
                ccSaveBeanList.add( ccSaveBean );
            }
            catch ( Exception exp) { }
        }
        // Fall back to the first card when the requested one was not found
        if(ccSaveBeanList.size()>0 && !flagSelected){
            ccSaveBeanList.get(0).setSelected(true);
        }
        return ccSaveBeanList;
    }
}
