/*
 * Shows the combo items of the current purchase and lets the user step each item's quantity
 * through its allowed values while a running total is shown. On continue, it checks the combo
 * quantity limits, collects in a dialog any extra fields the chosen items need, and asks for a
 * first and last name when none are stored. The chosen combos are then written as JSON onto the
 * shared principal.currentPayBean. Control then goes either to the seat map request or straight to
 * a reservation, depending on whether the prices are numbered. The controller callbacks store the
 * returned map or reservation on that same bean and open the next screen.
 */
package com.brisalin.pay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.afollestad.materialdialogs.Theme;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsCartBuilder;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.common.DecimalFormatCustom;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.ExtraFieldBean;
import com.brisalin.pay.bean.InfoShowtimeBean;
import com.brisalin.pay.bean.MapMovieTimeBean;
import com.brisalin.pay.bean.PaymentMethod;
import com.brisalin.pay.bean.PriceItemMovieTimeBean;
import com.brisalin.pay.bean.PriceMovieTimeBean;
import com.brisalin.pay.bean.PriceTypeMovieTimeBean;
import com.brisalin.pay.bean.ReserveBean;
import com.brisalin.pay.controller.PayV1Controller;
import com.brisalin.pay.controller.PayV1Controller.GetMapMovieTimeListener;
import com.brisalin.pay.controller.PayV1Controller.ReserveListener;
import com.brisalin.pay.view.ExtraFieldLayout;
import com.brisalin.pay.view.PurchasePriceItemLayout;
import com.brisalin.pay.view.PurchasePriceItemLayout.PriceItemChooseListener;
import com.brisalin.user.UserController;
import com.brisalin.user.listener.UpdateInfoListener;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Acts as the listener for its own price item rows, the map and reserve requests and the next
 * button, so every one of these is handed this activity as its callback.
 */
public class PurchaseCombosActivity extends PapayaActivity implements
		PriceItemChooseListener, GetMapMovieTimeListener, ReserveListener,
		OnClickListener {

	LinearLayout llaCombosItem;
	RelativeLayout rlaContinuar;
	
	TextView tviTotalAmount;
	RelativeLayout RlaNext;
	
	/**
	 * Showtime id read from the launching intent's extras; it stays null when there are no extras
	 * and is used only for the seat map request.
	 */
	String idMovieTime;
	
	/**
	 * Rebuilt on every press of next and filled by setExtraFields, with one entry per field row to
	 * show in the extra field dialog.
	 */
	List<ExtraFieldBean> listExtraFieldsByItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_combos_activity);
		llaCombosItem = (LinearLayout) findViewById(R.id.llaCombosItem);
		rlaContinuar = (RelativeLayout) findViewById(R.id.rlaContinuar);
		
		tviTotalAmount = (TextView) findViewById(R.id.tviTotalAmount);
		
		RlaNext = (RelativeLayout) findViewById(R.id.rlaNext);
		RlaNext.setOnClickListener(this);
		
		actionBar.setTitle(getResources().getString(R.string.txt_combos));

		if (getIntent().getExtras() != null) {
			idMovieTime = getIntent().getExtras().getString("idMovieTime");

		}

		// Rows are drawn from the prices already on the shared pay bean, not from intent data.
		paintCombos();
	}

	/**
	 * Redraws all combo rows from scratch and recomputes the total; it runs on create and after
	 * each accepted quantity change, so rows always match the bean. Nothing is drawn when there is
	 * no current bean or no prices.
	 */
	private void paintCombos() {
		if (principal.currentPayBean != null && principal.currentPayBean.getPricesBean() != null) {
			PriceMovieTimeBean price = principal.currentPayBean.getPricesBean();
			llaCombosItem.removeAllViews();

			// The total stays 0 when there are no combo items, which hides the continue bar below.
			double amount = 0;
			if (price.getCombos() != null && price.getCombos().getItems() != null && price.getCombos().getItems().size() > 0)
				amount = addPricesItemsToLayout(principal.currentPayBean.getPricesBean().getCombos());

			// The bean's total amount is overwritten with the combos total alone.
			principal.currentPayBean.setTotalAmount(amount);
			if(amount > 0){
				rlaContinuar.setVisibility(View.VISIBLE);
			}else{
				rlaContinuar.setVisibility(View.GONE);
			}

			// The currency may have been set from the first item in addPricesItemsToLayout;
			// without one the total label is left as it was.
			if (principal.currentPayBean.getCurrentCurrency() == null)
				return;

			// The label is the currency symbol followed by the total, formatted with that
			// currency's thousand and decimal separators and decimal places.
			tviTotalAmount.setText(principal.currentPayBean.getCurrentCurrency().getSymbol()
					.concat(DecimalFormatCustom.getNumberWithFormat(
							principal.currentPayBean.getTotalAmount(), principal.currentPayBean
									.getCurrentCurrency()
									.getThousandSeparator(), principal.currentPayBean
									.getCurrentCurrency()
									.getDecimalSeparator(), principal.currentPayBean
									.getCurrentCurrency()
									.getDecimalPlaces())));

		}
	}
	
	/**
	 * Every menu item, including the home arrow, acts as back, so the combo quantities are reset
	 * as in onBackPressed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	/**
	 * Agrega los items recibidos como parametro al layout
	 * 
	 * @param category
	 *            PriceTypeMovieTimeBean
	 * @return double con la suma de todos los items
	 */
	private double addPricesItemsToLayout(PriceTypeMovieTimeBean category) {
		List<PriceItemMovieTimeBean> listItems = category.getItems();

		double totalAmount = 0;
		int totalQuantity = 0;
		for (int i = 0; i < listItems.size(); i++) {
			PriceItemMovieTimeBean item = listItems.get(i);

			// The quantity comes from the item's values list at its current index; an empty list
			// or an out-of-range index gives 0. Example: values [0, 2, 4] with index 1 gives
			// quantity 2, and a unit price of 10 adds 20 to the total.
			int values = 0;
			if (item.getValues() != null && item.getValues().size() > 0 && item.getValues().size() > item.getIndexValue())
				values = item.getValues().get(item.getIndexValue());
			// The quantity is written back onto the shared item so setExtraFields and
			// getDataItemsLikeJson later see it.
			listItems.get(i).setQuantity(values);

			totalQuantity += values;
			totalAmount += (item.getQuantity() * item.getUnitPrice());
			
			// The first item's currency becomes the purchase currency when none is set yet.
			if (principal.currentPayBean.getCurrentCurrency() == null) {
				principal.currentPayBean.setCurrentCurrency(item.getCurrencyBean());
			}
		}
		
		category.setTotalQuantity(totalQuantity);
		// When nothing is chosen, the current type price is cleared, so every row below is built
		// with null.
		if(totalQuantity == 0)
			category.setCurrentTypePrice(null);

		// Rows are built in a second pass so each one gets the current type price as it stands
		// after the totals pass.
		for (int i = 0; i < listItems.size(); i++) {
			PurchasePriceItemLayout layoutItem = new PurchasePriceItemLayout(
					PurchaseCombosActivity.this, listItems.get(i),
					category.getCurrentTypePrice(),
					category.getItems().get(i).getImagen(), this);
			llaCombosItem.addView(layoutItem);
		}
		return totalAmount;
	}
	
	private void actionNext() {
		if(principal.currentPayBean != null){
			PriceMovieTimeBean currentPrices = principal.currentPayBean.getPricesBean();

			if (currentPrices.getCombos() != null) {
				// Example: with minimum 1 and maximum 4, a total of 0 shows the minimum error with
				// "#" replaced by 1, and a total of 5 shows the maximum error; either way nothing
				// else happens.
				if (currentPrices.getCombos().getTotalQuantity() < currentPrices.getCombos().getMinQty()) {
					String minQuantity = Integer.toString(currentPrices.getCombos().getMinQty());
					showToast(getString(R.string.error_combos_minQT).replace("#", minQuantity) );
					return;
				} else if (currentPrices.getCombos().getTotalQuantity() > currentPrices.getCombos().getMaxQty()) {
					String maxQuantity = Integer.toString(currentPrices.getCombos().getMaxQty());
					showToast(getString(R.string.error_combos_maxQT).replace("#", maxQuantity) );
					return;
				}
			}
	
			// A fresh list on each press keeps fields from an earlier press from being added
			// twice.
			listExtraFieldsByItems = new ArrayList<ExtraFieldBean>();
			setExtraFields(currentPrices.getCombos());
			
			// With no extra fields the flow goes straight to continueProcess with a null list.
			if (listExtraFieldsByItems != null && listExtraFieldsByItems.size() > 0) {
				final LinearLayout llaContent = new LinearLayout(this);
				llaContent.setOrientation(LinearLayout.VERTICAL);
				llaContent.removeAllViews();
				for (int i = 0; i < listExtraFieldsByItems.size(); i++) {
					ExtraFieldBean field = listExtraFieldsByItems.get(i);
					// The dialog's OK handler reads each row's tag back as an ExtraFieldBean, so
					// each row added here must carry its bean as the tag.
					ExtraFieldLayout fieldTmp = new ExtraFieldLayout(this, field);
					llaContent.addView(fieldTmp);
				}
					// Auto dismiss is off so the dialog stays open when a field fails validation;
					// it is dismissed by hand only after every row passes.
					new MaterialDialog.Builder(this)
						.title(getString(R.string.app_name))
						.customView(llaContent, true)
						.positiveText(R.string.ok)
						.positiveColor(Color.BLACK)
						.autoDismiss(false)
						.theme(Theme.LIGHT)
						.callback(
						new ButtonCallback() {
		
							@Override
							public void onPositive(MaterialDialog dialog) {
	
								List<ExtraFieldBean> listFields = new ArrayList<ExtraFieldBean>(); 
								for (int i = 0; i < llaContent.getChildCount(); i++) {
									ExtraFieldBean field = (ExtraFieldBean) llaContent.getChildAt(i).getTag();
									
									// Rows are checked in order and the first failure stops the
									// loop. A required field that is null or blank gives the
									// incomplete error. A required input field shorter than its
									// minimum length gives an error with "@" replaced by the field
									// name and "#" by the length.
									if (field.isRequired() && (field.getCurrentValue() == null || field.getCurrentValue().trim().equals(""))){
										showAlertOK( getString(R.string.error_extrafield_incomplete) );
										return;
									}else if (field.isRequired() && field.getType().equals(ExtraFieldBean.TYPE_INPUT)
											&& field.getCurrentValue().trim().length() < field.getMinLength()){
										showAlertOK( getString(R.string.error_extrafield_minlength).replace("@", field.getName()).replace("#", Integer.toString(field.getMinLength())) );
										return;
									}
	
									listFields.add(field);
								}

								dialog.dismiss();
								continueProcess(listFields);
							}
						}).show();
					}else
						continueProcess(null);
			}else{
				// Reached only when there is no current pay bean: an error toast is shown and the
				// screen closes.
				Toast.makeText(this, getResources().getString(R.string.error_unexpected), Toast.LENGTH_SHORT).show();
				finish();
			}
	}
	
	/**
	 * Called directly, from the extra field dialog, or again after the names are updated. On that
	 * second call the names are stored, so the flow goes on with the same field list.
	 */
	private void continueProcess(List<ExtraFieldBean> listFields){
		if (necesitaValidarNombres())
			solicitarDatos(listFields);
		else{
			try{
				// The combos JSON is built before either branch, because both the map request and
				// the reservation send it from the bean. A JSONException only shows a toast and
				// leaves the user on this screen.
				principal.currentPayBean.setJsonCombos(getDataItemsLikeJson(principal.currentPayBean.getPricesBean()
						.getCombos(), listFields));
				if(principal.currentPayBean.getPricesBean().isNumbered())
					goToMap();
				else
					reservar();
			}catch (JSONException e) {
				showToast(getString(R.string.error_unexpected));
			}
		}

	}
	
	/**
	 * Only items with a quantity above 0 add fields. A repeat-for-each field is copied once per
	 * unit, so quantity 3 gives three rows. Any other field is added once as the same object. The
	 * parent item id is set on the original before any copies are made from it.
	 */
	private void setExtraFields(PriceTypeMovieTimeBean itemsCombos){
		if(itemsCombos != null && itemsCombos.getItems() != null){
			List<PriceItemMovieTimeBean> listItems = itemsCombos.getItems();
			for (int i = 0; i < listItems.size(); i++) {
				PriceItemMovieTimeBean item = listItems.get(i);
				if(item.getQuantity() > 0){
					if(item.getExtraFields() != null && item.getExtraFields().size() > 0){
						for (int j = 0; j < item.getExtraFields().size(); j++) {
							ExtraFieldBean extraField = item.getExtraFields().get(j);
							extraField.setParentItem(item.getId());	
							if(extraField.isRepeatForEach()){
								for (int item_qty = 0; item_qty < item.getQuantity(); item_qty++) {
									ExtraFieldBean extraField_temp = new ExtraFieldBean(extraField);
									listExtraFieldsByItems.add(extraField_temp);
								}
							}else{
								listExtraFieldsByItems.add(extraField);
							}
						}
					}
				}
			}
		}
	}
	
	/***************************************
	 * Actualiza Nombre y Apellido
	 ***************************************/
	private boolean necesitaValidarNombres() {
		// True when either the stored first name or last name is null or empty.
		String nombre = PreferencesManager.getFirstName();
		String apellido = PreferencesManager.getLastName();
		if (nombre == null || nombre.isEmpty() || apellido == null
				|| apellido.isEmpty())
			return true;
		else
			return false;
	}

	/**
	 * Asks for first and last name in a dialog that stays open until both are non-blank after
	 * trimming. The first name is stored locally at once. The server update then runs, and only
	 * its success stores both names and resumes continueProcess with the same extra fields. On
	 * failure, only the error message is shown.
	 */
	private void solicitarDatos(final List<ExtraFieldBean> listFields) {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.purchase_request_personal_info, null);
		final EditText eteNombre = (EditText) layout.findViewById(R.id.eteNombre);
		final EditText eteApellido = (EditText) layout.findViewById(R.id.eteApellido);

		// The dialog is kept in the inherited dialog field.
		dialog =
				new MaterialDialog.Builder(this)
				.title(getString(R.string.app_name))
				.customView(layout, true)
				.positiveText(R.string.ok)
				.autoDismiss(false)
				.theme(Theme.LIGHT)
				.callback(
				new ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						final String nombre = eteNombre.getText().toString().trim();
						final String apellido = eteApellido.getText().toString().trim();
						
						if(nombre.equals("") || apellido.equals("")){
							showToast(getString(R.string.error_extrafield_incomplete));
						}else{
							PreferencesManager.setFirstName(eteNombre.getText().toString().trim());
							AnalyticsManager.setFirstName(eteNombre.getText().toString().trim());
							UserController.getInstance().updateInfo(PurchaseCombosActivity.this, 
									PreferencesManager.getIdUser(),
									PreferencesManager.getToken(), nombre, apellido, principal.getHeaderBean(), 
									new UpdateInfoListener() {
							
										@Override
										public void onUpdateInfoStart() {
											showProgress(
													R.string.procesando,
													R.string.actualizando_datos);
										}
							
										@Override
										public void onUpdateInfoFailed(PapayaError error) {
											hideDialog();
											showToast(error.getMessage());
										}
							
										@Override
										public void onUpdateInfoCompleted() {
											hideDialog();
											PreferencesManager.setFirstName(nombre);
											AnalyticsManager.setFirstName(nombre);
											PreferencesManager.setLastName(apellido);
											AnalyticsManager.setLastName(apellido);
											continueProcess(listFields);
										}
									});
		
							// The dialog closes as soon as the update request is started, not when
							// it completes; progress is shown by the listener.
							dialog.dismiss();
						}
					}
				}).show();
	}
	
	/**
	 * Realiza una reserva
	 **/
	private void reservar() {
		// Sends the reservation with the seats, combos, souvenirs and extra fields JSON held on
		// the bean. When the prices carry provider benefits, their name and code list, as a JSON
		// array, are sent too. Any exception shows an error and closes the screen.
		try {

			String providerName = null; 
			JSONArray benefitsArray = null; 
			if(principal.currentPayBean.getPricesBean() != null && principal.currentPayBean.getPricesBean().getProviderBenefits() != null){
				providerName = principal.currentPayBean.getPricesBean().getProviderBenefits().getName();
				List<String> benefits = principal.currentPayBean.getPricesBean().getProviderBenefits().getCodes();
				if(benefits != null){
					benefitsArray = new JSONArray(benefits);
				}
			}
			PayV1Controller.getInstance().reserve(this, principal.getHeaderBean(), principal.currentPayBean.getInfoShowtimeBean().getId(),
					principal.currentPayBean.getJsonSeats(), principal.currentPayBean.getJsonCombos(),
					principal.currentPayBean.getJsonSouvenirs(), principal.currentPayBean.getJsonExtraFields(), null, principal.getUserLikeJson(),
					providerName, benefitsArray, false,
					this);
		} catch (Exception e) {
			showToastAndFinish(getString(R.string.error_unexpected));
		}
	}
	
	/**
	 * <className><p><br> Metodo para retornar los datos al JSON<br>
	 * 
	 * 
	 * ***************************************************************<br><br>
	 * </p></className>
	 * 
	 * @return JSONObject
	 * 
	 * @throws JSONException
	 **/
	private JSONObject getDataItemsLikeJson(PriceTypeMovieTimeBean items, List<ExtraFieldBean> listFields) throws JSONException{
		// With no items the result is null, so the bean's combos JSON becomes null.
		if(items == null || items.getItems() == null || items.getItems().size() == 0){
			return null;
		}
		
		JSONObject json_items = new JSONObject();
		AnalyticsCartBuilder cartBuilder = new AnalyticsCartBuilder();
		JSONObject json_info = null;
		List<PriceItemMovieTimeBean> listItems = items.getItems();
		InfoShowtimeBean infoShowtimeBean = principal.currentPayBean.getInfoShowtimeBean();
		for (int i = 0; i < listItems.size(); i++) {
			PriceItemMovieTimeBean item = listItems.get(i);
			// Only items with a quantity above 0 are sent. The result has the shape {itemId:
			// {"qty": n, "extraFields": {...}}}; for example, item C1 with quantity 2 gives "C1":
			// {"qty": 2, "extraFields": {...}}.
			if(item.getQuantity() > 0){
				
				//GOOGLE ANALYTICS
				String theaterChainName = "";
				// Any failure while reading the theater chain name is logged to Crashlytics, and
				// the name stays empty for analytics.
				try{
					theaterChainName = infoShowtimeBean.getInfoShowtimeTheaterBean().getMovieTheaterChain().getName();
				}
				catch (Exception e) {
					Crashlytics.logException(e);}
				cartBuilder.addProduct(item.getCurrency(), item.getId(), item.getName(), item.getCategorieItem(), 
						theaterChainName, item.getUnitPrice(), item.getQuantity(),
						infoShowtimeBean.getExhibitMode(), 
						infoShowtimeBean.getExhibitLanguage(),
						infoShowtimeBean.getInfoShowtimeMovieBean().getGenresAsString() );
				
				json_info = new JSONObject();
				json_info.put("qty", item.getQuantity());
				JSONObject json_extra_fields = getDataExtraFieldLikeJsonByItem(listFields, item.getId());
				// getDataExtraFieldLikeJsonByItem always returns an object, at least empty, so the
				// extraFields key is present for each item sent.
				if(json_extra_fields != null)
					json_info.put("extraFields", json_extra_fields);
				json_items.put(item.getId(), json_info);
			}
		}
		
		// The cart event is sent once per call with all chosen items, using the application's
		// tracker.
		AnalyticsManager.addedToCart(cartBuilder, ((Configuracion) getApplicationContext()).getTracker());
		return json_items;
	}
	
	/**
	 * Collects the values of the fields whose parent item matches, keyed by field code, and
	 * returns an empty object for a null list. Blank values are stored as empty strings.
	 * Repeat-for-each fields gather into an array in list order; other fields are stored as a
	 * single string, and a later one with the same code replaces an earlier one. Example: two
	 * copies of code "n" with "A" and "B" give {"n": ["A", "B"]}.
	 */
	private JSONObject getDataExtraFieldLikeJsonByItem(List<ExtraFieldBean> listFields, String parentItem)  throws JSONException{
		
	    JSONObject json_root = new JSONObject();
	    if(listFields == null)
	    	return json_root;
	    
	    for (int i = 0; i < listFields.size(); i++) {
	    	if(listFields.get(i).getParentItem() == null || !listFields.get(i).getParentItem().equals(parentItem))
	    		continue;
		    
	    	ExtraFieldBean etx = listFields.get(i);
	    	
	    	if(etx.getCurrentValue() == null || etx.getCurrentValue().trim().length() <= 0)
	    		etx.setCurrentValue("");
	    	
	    	if(etx.isRepeatForEach()){
		    	JSONArray jsonArray = new JSONArray();
		    	if (json_root.has(etx.getCode()))
		    		jsonArray = json_root.getJSONArray(etx.getCode());
		    	jsonArray.put(etx.getCurrentValue());
		    	json_root.put(etx.getCode(), jsonArray);
	    	}else{
	    		json_root.put(etx.getCode(), etx.getCurrentValue());
	    	}
		}
		
		return json_root;
	}
	
	private JSONObject getDataExtraFieldLikeJson(LinearLayout vgContent)  throws JSONException{
		
	    JSONObject json_root = new JSONObject();
	    for (int i = 0; i < vgContent.getChildCount(); i++) {
	    	ExtraFieldBean etx = (ExtraFieldBean) vgContent.getChildAt(i).getTag();
	    	if(etx.getCurrentValue() == null || etx.getCurrentValue().trim().length() <= 0)
	    		continue;
	    	
	    	if(etx.isRepeatForEach()){
		    	JSONArray jsonArray = new JSONArray();
		    	if (json_root.has(etx.getCode()))
		    		jsonArray = json_root.getJSONArray(etx.getCode());
		    	jsonArray.put(etx.getCurrentValue());
		    	json_root.put(etx.getCode(), jsonArray);
	    	}else{
	    		json_root.put(etx.getCode(), etx.getCurrentValue());
	    	}
		}
		return json_root;
	}
	
	/***********************************************
	 * MAPA
	 ***********************************************/
	private void goToMap() {
		// The same provider benefit name and codes as in reservar are passed, and the map request
		// also carries the purchase JSON from the bean. A JSONException shows an alert and closes
		// the screen.
		String providerName = null; 
		JSONArray benefitsArray = null; 
		try {
			if(principal.currentPayBean.getPricesBean() != null && principal.currentPayBean.getPricesBean().getProviderBenefits() != null){
				providerName = principal.currentPayBean.getPricesBean().getProviderBenefits().getName();
				List<String> benefits = principal.currentPayBean.getPricesBean().getProviderBenefits().getCodes();
				if(benefits != null){
					benefitsArray = new JSONArray(benefits);
				}
			}
			PayV1Controller.getInstance().getMapMovieTime(this, principal.getHeaderBean(), idMovieTime, providerName, benefitsArray, 
					true, principal.currentPayBean.getJsonSeats(), principal.currentPayBean.getJsonCombos(),
					principal.currentPayBean.getJsonSouvenirs(), principal.currentPayBean.getJsonExtraFields(), this);
		} catch (JSONException e) {
			showAlertOK(getString(R.string.error_unknown));
			finish();
		}
	}
	
	/*********************************************************
	 * INTERFACE UTILIZADA PARA ACTUALIZAR EL PRECIO
	 *  CUANDO SE SELECCIONA UN COMBO (+)
	 *********************************************************/
	@Override
	public void onClickPlus(PriceItemMovieTimeBean bean) {
		// Plus moves one step up the item's values list.
		updateItemPriceWithIdealIndex(bean, bean.getIndexValue() + 1);
	}

	/*********************************************************
	 * INTERFACE UTILIZADA PARA ACTUALIZAR EL PRECIO
	 *  CUANDO SE SELECCIONA UN COMBO (-)
	 *********************************************************/
	@Override
	public void onClickLess(PriceItemMovieTimeBean bean) {
		// Minus moves one step down the item's values list.
		updateItemPriceWithIdealIndex(bean, bean.getIndexValue() - 1);
	}
	
	/**
	 * Moves an item to the value at the given index. An index outside the list keeps the current
	 * quantity, so the method returns without change. Example: with values [0, 1, 2] at index 2,
	 * plus asks for index 3 and nothing happens. Otherwise the prices bean decides through
	 * updateItem, and the rows are redrawn only when it accepts.
	 */
	private void updateItemPriceWithIdealIndex(PriceItemMovieTimeBean itemSelected, int idealIndexValue){
		int idealQuantity = itemSelected.getQuantity();
		if (itemSelected.getValues() != null && itemSelected.getValues().size() > 0 && idealIndexValue >= 0 && itemSelected.getValues().size() > idealIndexValue)
			idealQuantity = itemSelected.getValues().get(idealIndexValue);
		if (idealQuantity == itemSelected.getQuantity()){
			return;
		}
		
		if(principal.currentPayBean.getPricesBean().updateItem(itemSelected, idealQuantity, idealIndexValue)){
			paintCombos();
		}
	}
	

	  /** --------------------------------
		 * ---------------------------------
		 * -----------MAPA--------
		 * ---------------------------------
		 * --------------------------------*/
		@Override
		public void startGetMapMovieTime() {
			showProgress(getString(R.string.procesando),
					getString(R.string.obteniendo_sala));
		}

		@Override
		public void onGetMapMovieTimeComplete(MapMovieTimeBean mapMovieTimeBean) {
			hideDialog();
			// The map is stored on the shared bean before the map screen opens; this screen stays
			// in the back stack.
			principal.currentPayBean.setMapMovieTimeBean(mapMovieTimeBean);
			startActivity(new Intent(PurchaseCombosActivity.this, PurchaseMapActivity.class));
		}

		@Override
		public void onGetMapMovieTimeError(PapayaError error) {
			hideDialog();
			// The error is turned into a title and message pair for the alert.
			HashMap<String, String> hash = getErrorsInDummyFormat(error);
			showAlertOK(hash.get("title"),	hash.get("msg"));
		}

		/** --------------------------------
		 * ---------------------------------
		 * -----------RESERVAR--------
		 * ---------------------------------
		 * --------------------------------*/
		@Override
		public void startReserve() {
			showProgress(getString(R.string.procesando),
					getString(R.string.reservando_mapa));
		}

		@Override
		public void onReserveComplete(ReserveBean reserveBean) {
			
			//GOOGLE ANALYTICS
			PaymentMethod method = reserveBean.getPaymentMethods().get(0);
			// Checkout analytics use the first payment method; any failure here is only logged, so
			// the reservation flow still goes on.
			try{
				AnalyticsManager.beginCheckout(method.getCurrency(), method.getNumItems("seat"), method.getNumItems("combo"), method.getNumItems("souvenir"), 
					reserveBean.getId(), method.getName(), method.getAmount(), 
					reserveBean.getReserveCineInfo().getInfoShowtimeMovieBean().getName(), 
					reserveBean.getReserveCineInfo().getInfoShowtimeTheaterBean().getName(), 
					reserveBean.getReserveCineInfo().getInfoShowtimeTheaterBean().getMovieTheaterChain().getName(), 
					reserveBean.getReserveCineInfo().getExhibitMode(), 
					reserveBean.getReserveCineInfo().getExhibitLanguage(),
					reserveBean.getReserveCineInfo().getInfoShowtimeMovieBean().getGenresAsString(),
					getString(R.string.app_name), 
					((Configuracion) getApplicationContext()).getTracker());
			}
			catch (Exception e) {
				Crashlytics.logException(e);
			}
			
			hideDialog();
			// The reservation is stored on the shared bean, then this screen closes and the
			// reservation screen opens.
			principal.currentPayBean.setReserveBean(reserveBean);
			finish();
			startActivity(new Intent(this, PurchaseReserveActivity.class));
			
		}
		

		@Override
		public void onReserveError(PapayaError error) {
			hideDialog();
			HashMap<String, String> hash = getErrorsInDummyFormat(error);
			showAlertOK(hash.get("title"),	hash.get("msg"));
		}

		@Override
		public void onClick(View v) {
			// Only the next bar is wired to this listener.
			if(v.getId() == R.id.rlaNext){
				actionNext();
			}
		}
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			setResult(RESULT_CANCELED);
			// Resets the quantity of every combo item on the shared bean to 0; the items' value
			// indexes are not changed here.
			if(principal.currentPayBean != null){
				List<PriceItemMovieTimeBean> list = principal.currentPayBean.getPricesBean().getCombos().getItems();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setQuantity(0);
				}
			}
		}
}
