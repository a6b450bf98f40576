/*
 * Describes one payment option offered at checkout and fills itself from a server JSON object. The
 * constructor fixes the id, and setDataWithJson later compares that id against the stored-card and
 * Cineco constants to decide which card list to parse, so the id must be set before parsing.
 * Parsing sets the basic fields and always replaces the items, charges and messages lists. Card
 * lists and extra fields are filled only when present in the JSON. getPaymentItemsParsed and
 * getNumItems then read the parsed items to group or count them.
 */
package com.brisalin.pay.bean;

import com.brisalin.user.bean.CinecoCard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {
    /**
     * In this class only TYPE_STORED_CC and TYPE_CINECO are used. They are compared, ignoring
     * case, against the id given to the constructor, not against the parsed type field.
     */
    public static final String TYPE_PAYPAL 	        = "paypal";
    public static final String TYPE_TIGO            = "tigomoney";
    public static final String TYPE_FREE  	        = "free";
    public static final String TYPE_CC 		        = "cc";
    public static final String TYPE_STORED_CC 		= "stored_cc";
    public static final String TYPE_NPS 		    = "nps";
    public static final String TYPE_PAYME 		    = "payme";
    public static final String TYPE_CINECO 		    = "Cineco";

    private String id;
    private String type;
    private String name;
    private String desc;
    private String currency;
    /**
     * Stays 0.0 unless the JSON carries an "amount" key.
     */
    private double amount;
    private String paypalClientId;
    private String cardId;
    private String phoneNumber;

    /**
     * Stays null unless the id is stored_cc and the JSON has a non-null "cards" array, so getCards
     * can return null.
     */
    private List<CardBean> cards;
    /**
     * Filled the same way as cards, but only when the id is Cineco.
     */
    private List<CinecoCard> cinecoCards;
    private List<ExtraFieldBean> extraFields;
    private List<PaymentItem> paymentItems;
    private List<PaymentItem> listCharges;
    private List<MessageResponseBean> listMessages;
    private CurrencyBean currencyBean;

    public PaymentMethod(String id)
    {
        this.setId(id);
    }

    /**
     * "type", "name" and "currency" are read with getString, which throws JSONException when a key
     * is missing. The object is then left partly filled with whatever was set before the failing
     * key.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        this.setType(jsonObject.getString("type"));
        this.setName(jsonObject.getString("name"));
        // isNull is true both for a missing key and for a JSON null, so in either case desc keeps
        // its previous value.
        if(!jsonObject.isNull("desc"))
        {
            this.setDesc( jsonObject.getString("desc") );
        }
        this.setCurrency( jsonObject.getString("currency") );
        // has only checks that the key exists; an explicit null amount makes getDouble throw
        // JSONException.
        if(jsonObject.has("amount"))
        {
            this.setAmount( jsonObject.getDouble("amount") );
        }

        if(jsonObject.has("paypalClientId"))
        {
            this.setPaypalClientId( jsonObject.getString("paypalClientId") );
        }
        // The list is replaced before the key is checked, so after a successful parse it is empty
        // rather than null, and parsing again drops the old entries. Charges and messages follow
        // the same pattern.
        this.setPaymentItems(new ArrayList<PaymentItem>());
        if(jsonObject.has("items"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            for (int i = 0; i<jsonArray.length(); i++)
            {
                PaymentItem paymentItem = new PaymentItem();
                paymentItem.setDataWithJson(jsonArray.getJSONObject(i));
                this.getPaymentItems().add(paymentItem);
            }
        }

        this.setListCharges(new ArrayList<PaymentItem>());
        if(jsonObject.has("charges"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("charges");
            for (int i = 0; i<jsonArray.length(); i++)
            {
                PaymentItem paymentItem = new PaymentItem();
                paymentItem.setDataWithJson(jsonArray.getJSONObject(i));
                this.getListCharges().add(paymentItem);
            }
        }

        this.setListMessages(new ArrayList<MessageResponseBean>());
        if(jsonObject.has("messages"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("messages");
            for (int i = 0; i<jsonArray.length(); i++)
            {
                MessageResponseBean messageResponseBean = new MessageResponseBean();
                messageResponseBean.setDataWithJson(jsonArray.getJSONObject(i));
                this.getListMessages().add(messageResponseBean);
            }
        }

        // With an id that matches neither constant, the array is read but ignored. Each matching
        // branch builds a new list, replacing any previous one.
        if(jsonObject.has("cards") && !jsonObject.isNull("cards"))
        {
            JSONArray jsonArray = jsonObject.getJSONArray("cards");
            int length = jsonArray.length();
            // The id must not be null here, or equalsIgnoreCase is called on null and throws
            // NullPointerException.
            if(id.equalsIgnoreCase(TYPE_STORED_CC))
            {
                this.cards = new ArrayList<CardBean>();
                CardBean cardBean ;
                for (int i = 0; i < length; i++)
                {
                    cardBean = new CardBean();
                    cardBean.setDataWithJson( jsonArray.getJSONObject(i) );
                    cards.add(cardBean);
                }
            }
            if(id.equalsIgnoreCase(TYPE_CINECO))
            {
                this.cinecoCards = new ArrayList<>();
                CinecoCard cineCard;
                for (int i = 0; i < length; i++)
                {
                    cineCard = new CinecoCard();
                    cineCard.setDataWithJson( jsonArray.getJSONObject(i) );
                    cinecoCards.add(cineCard);
                }
            }
        }

        // Only entries whose value is itself a JSONObject become an ExtraFieldBean, named by their
        // key; other entries are skipped. When the key is absent or null, the previous extraFields
        // list is kept.
        if(jsonObject.has("extraFields") && !jsonObject.isNull("extraFields"))
        {
            this.extraFields = new ArrayList<ExtraFieldBean>();
            JSONObject object =  jsonObject.getJSONObject("extraFields");
            Iterator<String> iterator = object.keys();
            while(iterator.hasNext())
            {
                String key = iterator.next();
                if(object.get(key) instanceof JSONObject)
                {
                    ExtraFieldBean extraFieldBean = new ExtraFieldBean(key);
                    extraFieldBean.setDataWithJson((JSONObject) object.get(key));
                    this.extraFields.add(extraFieldBean);
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public List<PaymentItem> getPaymentItems() {
        return paymentItems;
    }

    /**
     * METHOD for concat a same items of products in list of ticket
     * @return list parsed
     */
    public List<PaymentItem> getPaymentItemsParsed()
    {
        // The JSONObject serves as a map from a grouping key to the merged PaymentItem; org.json
        // stores any Object as a value and get returns it, which is why the cast back works.
        // listKeys records first-seen order, so the result follows the input order.
        JSONObject jsonObject = new JSONObject();
        try {
            List<String> listKeys = new ArrayList<>();
            for (int i = 0; i < paymentItems.size(); i++)
            {
                // Each entry is copied into a new PaymentItem via cloneObject, and merging writes
                // quantity and description onto these new objects rather than onto the entries in
                // paymentItems.
                PaymentItem paymentItem = new PaymentItem();
                paymentItem.cloneObject(this.paymentItems.get(i));
                // Groups by name followed by type; for example, name "General" with type "seat"
                // gives the key "Generalseat".
                String key = paymentItem.getName().concat(paymentItem.getType());
                if(jsonObject.has(key))
                {
                    PaymentItem itemtemp = (PaymentItem) jsonObject.get(key);

                    // Each repeat adds exactly one, whatever the repeat's own quantity. Three
                    // "General"/"seat" entries, the first with quantity 1, yield one item with
                    // quantity 3.
                    itemtemp.setQuantity( itemtemp.getQuantity() + 1 );
                    // Descriptions are joined only when the merged item already has a non-blank
                    // one. For non-combo items "A1" then "A2" gives "A1, A2". Combos keep their
                    // first description. A blank first description causes later ones to be
                    // dropped.
                    if(itemtemp.getDesc() != null && itemtemp.getDesc().trim().length()>0)
                    {
                        if(!itemtemp.getType().equals("combo"))
                        {
                            itemtemp.setDesc(itemtemp.getDesc() + ", " + paymentItem.getDesc());
                        }
                        else
                        {
                            itemtemp.setDesc(itemtemp.getDesc());
                        }
                    }
                    paymentItem = itemtemp;
                }
                else
                {
                    listKeys.add(key);
                }
                jsonObject.put(key,paymentItem);
            }

            // This local list shadows the field; it holds one merged item per key, in first-seen
            // order.
            List<PaymentItem> paymentItems = new ArrayList<PaymentItem>();
            for (int i = 0; i < listKeys.size(); i++)
            {
                paymentItems.add( (PaymentItem) jsonObject.get( listKeys.get(i) ) );
            }
            return paymentItems;
        } catch (JSONException e) {
            // On JSONException the unmerged field list is returned instead of the grouped one.
            e.printStackTrace();
        }
        return paymentItems;
    }

    public void setPaymentItems(List<PaymentItem> paymentItems) {
        this.paymentItems = paymentItems;
    }

    public List<PaymentItem> getListCharges() {
        return listCharges;
    }

    public void setListCharges(List<PaymentItem> listCharges) {
        this.listCharges = listCharges;
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    public void setListMessages(List<MessageResponseBean> listMessages) {
        this.listMessages = listMessages;
    }

    public CurrencyBean getCurrencyBean() {
        return currencyBean;
    }

    public void setCurrencyBean(CurrencyBean currencyBean) {
        this.currencyBean = currencyBean;
    }

    public List<ExtraFieldBean> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(List<ExtraFieldBean> extraFields) {
        this.extraFields = extraFields;
    }

    public String getPaypalClientId() {
        return paypalClientId;
    }

    public void setPaypalClientId(String paypalClientId) {
        this.paypalClientId = paypalClientId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public List<CardBean> getCards() {
        return cards;
    }

    public List<CinecoCard> getCinecoCards() {
        return cinecoCards;
    }

    public void setCinecoCards(List<CinecoCard> cinecoCards) {
        this.cinecoCards = cinecoCards;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Counts list entries whose type equals label ignoring case, not their quantities. Two "seat"
     * entries with quantity 3 each give 2. paymentItems must be non-null, as it is after
     * setDataWithJson.
     */
    public int getNumItems(String label)
    {
        int result = 0;
        for (int i = 0; i < paymentItems.size(); i++)
        {
            if(paymentItems.get(i).getType().equalsIgnoreCase(label))
            {
                result++;
            }
        }
        return result;
    }
}
