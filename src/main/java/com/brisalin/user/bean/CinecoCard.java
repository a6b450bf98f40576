/*
 * Holds one card's id, name, platino flag and named extra fields, filled from a JSON object by
 * setDataWithJson. Only the JSON parser fills extraFields, since the class has no setter for it.
 */
package com.brisalin.user.bean;

import com.brisalin.pay.bean.ExtraFieldBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CinecoCard {

    private boolean platino;
    private String id;
    private String name;
    private List<ExtraFieldBean> extraFields;

    /**
     * @return The platino
     */
    public boolean isPlatino() {
        return platino;
    }

    /**
     * @param platino The platino
     */
    public void setPlatino(boolean platino) {
        this.platino = platino;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The extraFields
     */
    public List<ExtraFieldBean> getExtraFields() {
        return extraFields;
    }

    /**
     * JSONObject.isNull is also true for a missing key, so an absent or null id or name is skipped
     * and keeps its earlier value; platino is handled the same way.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("id")) {
            setId(jsonObject.getString("id"));
        }

        if (!jsonObject.isNull("name")) {
            setName(jsonObject.getString("name"));
        }

        if (jsonObject.has("platino") && !jsonObject.isNull("platino")) {
            setPlatino(jsonObject.getBoolean("platino"));
        }

        // When extraFields is absent or null, the method returns early and the list keeps its
        // earlier value (null on a new object); otherwise a fresh list replaces it.
        if (jsonObject.isNull("extraFields")) {
            return;
        }

        extraFields = new ArrayList<>();

        JSONObject jsonExtraFields = jsonObject.getJSONObject("extraFields");

        Iterator<String> iteratorExtraFields = jsonExtraFields.keys();

        // Each key whose value is a JSON object becomes an ExtraFieldBean named by that key;
        // values of any other type are skipped, and the order follows JSONObject key iteration.
        while (iteratorExtraFields.hasNext()) {
            String currentKey = iteratorExtraFields.next();
            if (jsonExtraFields.get(currentKey) instanceof JSONObject) {
                ExtraFieldBean extraFieldBean = new ExtraFieldBean(currentKey);
                extraFieldBean.setDataWithJson((JSONObject) jsonExtraFields.get(currentKey));
                extraFields.add(extraFieldBean);
            }
        }
    }
}
