/*
 * Shows the reservation being paid for (movie, theater, screen, date, line items, charges and
 * total) plus the input view of the payment method already chosen in principal.currentPayBean, and
 * on Next validates that input into a JSON payload sent through PayV1Controller.purchase with this
 * activity as listener. The pay bean is the shared state: onResume finishes the screen when it has
 * no reserve bean, and the payment views and TermsLayout write card data, terms flag and
 * extra-field values that onClick later reads. The jsonPay built in onClick is reused later,
 * getting the PayPal authorization id in onActivityResult and being forwarded to the payme and nps
 * screens in onPurchaseError. The PayPal service is started in setInfo for the paypal type and
 * stopped in onDestroy.
 */
package com.brisalin.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.common.Custom.PapayaTextView;
import com.brisalin.app.common.DecimalFormatCustom;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.ExtraFieldBean;
import com.brisalin.pay.bean.MessageResponseBean;
import com.brisalin.pay.bean.PaymentItem;
import com.brisalin.pay.bean.PaymentMethod;
import com.brisalin.pay.bean.PurchaseBean;
import com.brisalin.pay.bean.ReserveBean;
import com.brisalin.pay.controller.PayV1Controller;
import com.brisalin.pay.view.ExtraFieldLayout;
import com.brisalin.pay.view.MessageItemLayout;
import com.brisalin.pay.view.PurchasePayCCViewLayout;
import com.brisalin.pay.view.PurchasePayItemLayout;
import com.brisalin.pay.view.PurchaseStoredCCLayout;
import com.brisalin.pay.view.PurchaseTigoLayout;
import com.brisalin.pay.view.TermsLayout;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Acts as click listener for the Next button and as PurchaseListener, so PayV1Controller reports
 * back through startPurchase, onPurchaseComplete and onPurchaseError.
 */
public class PurchasePayActivity extends PapayaActivity implements View.OnClickListener, PayV1Controller.PurchaseListener {

	LinearLayout llaTicketDeatail, llaPaymentMethodSelected,llaExtraFields, llaMessages, llaTerms;
	PapayaTextView tviTheaterName, tviLocationScreen, tviDateTime, tviTotalAmount,tviPaymentName;
	Button btnNext;
	CheckBox chbTerms;
	PayPalConfiguration paypalConfig;
	public static final String PAYPAL_SANDBOX = "YOUR_PAYPAL_SANDBOX_CLIENT_ID";
	public static final String PAYPAL_PRODUCTION="YOUR_PAYPAL_PRODUCTION_CLIENT_ID";
	/**
	 * Rebuilt from scratch on each valid Next click; onActivityResult and onPurchaseError use
	 * whatever instance the last click left here.
	 */
	JSONObject jsonPay;
	/**
	 * Changed only when PurchasePaymeActivity returns canceled; while true, each payload built in
	 * onClick carries forceCreateOrder = 1.
	 */
	boolean forceCreateOrder = false;
	boolean isRetrying = false;

	/**
	 * Request code for PurchasePaymeActivity, letting onActivityResult tell its canceled result
	 * apart from PayPal's, which uses request code 0.
	 */
	public static final int PAYME_KEY = 666;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_pay_activity);
		actionBar.setDisplayHomeAsUpEnabled(false);
		llaMessages = (LinearLayout)findViewById(R.id.llaMessages);
		llaTicketDeatail = (LinearLayout)findViewById(R.id.llaTicketDetail);
		llaPaymentMethodSelected = (LinearLayout)findViewById(R.id.llaPaymentMethodSelected);
		llaTerms =  (LinearLayout)findViewById(R.id.llaTerms);
		llaExtraFields = (LinearLayout)findViewById(R.id.llaExtraFields);
		tviTheaterName = (PapayaTextView)findViewById(R.id.tviTheaterName);
		tviLocationScreen = (PapayaTextView)findViewById(R.id.tviLocationScreen);
		tviDateTime = (PapayaTextView)findViewById(R.id.tviDateTime);
		tviTotalAmount = (PapayaTextView)findViewById(R.id.tviTotalAmount);
		tviPaymentName = (PapayaTextView)findViewById(R.id.tviPaymentName);
		chbTerms = (CheckBox)findViewById(R.id.chbTerms);

		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);


	}

	@Override
	protected void onResume() {
		// setInfo rebuilds every view on each resume, which is why it clears its containers first;
		// without a reserve bean the screen has nothing to show and closes.
		if(principal!=null && principal.currentPayBean!=null && principal.currentPayBean.getReserveBean()!=null){
			setInfo();
			paintMessages();
		}else{
			finish();
		}
		super.onResume();
        AnalyticsManager.sendScreen(
                "PurchasePay",
                ((Configuracion) getApplicationContext())
                        .getTracker());
	}

	private void setInfo(){
		actionBar.setTitle(getReserveBean().getReserveCineInfo().getInfoShowtimeMovieBean().getName());
		tviTheaterName.setText(getReserveBean().getReserveCineInfo().getInfoShowtimeTheaterBean().getName());
		// The screen string holds a "#" placeholder that is swapped for the screen number.
		tviLocationScreen.setText(getString(R.string.txt_key_screen).replace("#", getReserveBean().getReserveCineInfo().getScreenNumber()));
		// The event date is parsed with the first pattern and shown with the second, giving an
		// abbreviated month and a 12-hour time with AM/PM marker.
		tviDateTime.setText(PapayaUtil.simpleDateTimeFormat(getReserveBean().getEventDate(),"yyyy-MM-dd HH:mm:ss","MMM dd, yyyy hh:mm a"));
		PaymentMethod pm = principal.currentPayBean.getCurrentPaymentMethod();
		tviPaymentName.setText(pm.getName());
		String amountTxt;

		//ticket detail
		llaTicketDeatail.removeAllViews();
		// Item rows come first and charge rows after them, both rendered with the method's
		// currency.
		List<PaymentItem> listItems = pm.getPaymentItemsParsed();
		for (int i=0; i<listItems.size(); i++) {
			PurchasePayItemLayout pd = new PurchasePayItemLayout(this,listItems.get(i), pm.getCurrencyBean());
			llaTicketDeatail.addView(pd);
		}
		for (int i = 0; i < pm.getListCharges().size(); i++) {
			PurchasePayItemLayout pd = new PurchasePayItemLayout(this, pm.getListCharges().get(i), pm.getCurrencyBean());
			llaTicketDeatail.addView(pd);
		}
		amountTxt = DecimalFormatCustom.getNumberWithFormat(pm.getAmount(), 
				pm.getCurrencyBean().getThousandSeparator(),
				pm.getCurrencyBean().getDecimalSeparator(),pm.getCurrencyBean().getDecimalPlaces());
		// The symbol is prefixed with no space, so symbol "$" and formatted amount "12.50" show
		// "$12.50".
		amountTxt = pm.getCurrencyBean().getSymbol()+amountTxt;
		tviTotalAmount.setText(amountTxt);

		//payment
		if(pm.getType().equals("cc")){

			PurchasePayCCViewLayout pcv = new PurchasePayCCViewLayout(this,
					principal.currentPayBean,new PurchasePayCCViewLayout.PayCCListener() {

				// The cc view stores card number, date and CVC in the pay bean itself, so this
				// callback has nothing to do.
				@Override
				public void userWrote() {
				}
			});
			llaPaymentMethodSelected.removeAllViews();
			llaPaymentMethodSelected.addView(pcv);

		}else if(pm.getType().equals("paypal")){
			//paypal configuration
			PayPalConfiguration config = new PayPalConfiguration()
					.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
					.acceptCreditCards(false)
					.clientId(pm.getPaypalClientId());  
			// Kept so onClick can hand the same configuration to PaymentActivity; PayPalService
			// must be running before that activity starts, so it is started here.
			paypalConfig = config;
			Intent intent = new Intent(this, PayPalService.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			startService(intent);
		}else if(pm.getType().equals("stored_cc")){
			llaPaymentMethodSelected.removeAllViews();
			PurchaseStoredCCLayout psc = new PurchaseStoredCCLayout(this,
					principal.currentPayBean);
			llaPaymentMethodSelected.addView(psc);

		}else if(pm.getType().equals("tigomoney")){
			llaPaymentMethodSelected.removeAllViews();
			PurchaseTigoLayout ptl = new PurchaseTigoLayout(this,
					principal.currentPayBean);
			llaPaymentMethodSelected.addView(ptl);

		}


		//extra fields
		if (pm.getExtraFields() != null && pm.getExtraFields().size() > 0) {
			llaExtraFields.removeAllViews();
			addExtraFieldsToLayout(pm.getExtraFields());
		}

		
		//terms
		llaTerms.removeAllViews();
		TermsLayout tl = new  TermsLayout(this, false,principal.currentPayBean, new TermsLayout.Listener() {

			@Override
			public void openExternalLink(String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// Launches only when some installed activity can open the URL, so a device without
				// a browser does not throw ActivityNotFoundException.
				if (i.resolveActivity(getPackageManager()) != null) {
					startActivity(i);
				}
			}
		} );
		llaTerms.addView(tl);

	}

	private void paintMessages(){
		// Any null along the pay bean chain just leaves the message area unpainted instead of
		// crashing onResume.
		try{
			PaymentMethod pm = principal.currentPayBean.getCurrentPaymentMethod();
			llaMessages.removeAllViews();
			addMessagesToLayout(pm.getListMessages());
		}catch(NullPointerException e){
			
		}
	}

	private void addMessagesToLayout(List<MessageResponseBean> listMessages) {
		if (listMessages != null && listMessages.size() > 0) {
			for(int i = 0 ; i<listMessages.size();i++){
				// Null or empty messages are skipped, so a list of only blank messages shows
				// nothing.
				if(listMessages.get(i).getMessage()!=null && !listMessages.get(i).getMessage().equals("")){
					MessageItemLayout mi = new MessageItemLayout(this, 
							listMessages.get(i));
					llaMessages.addView(mi);
				}
			}
		}
	}

	private void addExtraFieldsToLayout(
			final List<ExtraFieldBean> listExtraFields) {
		if (listExtraFields != null && listExtraFields.size() > 0) {
			for (int i = 0; i < listExtraFields.size(); i++) {
				ExtraFieldLayout e = 
						new ExtraFieldLayout(this,listExtraFields.get(i));
				llaExtraFields.addView(e);
			}
		}
	}



	/**
	 * Gets the reserve bean.
	 *
	 * @return the reserve bean
	 */
	private ReserveBean getReserveBean(){
		// Assumes principal and currentPayBean are non-null, which onResume checks before any
		// caller runs.
		return principal.currentPayBean.getReserveBean();
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNext) {
			try{
				// Terms acceptance is read from the pay bean, where TermsLayout is given access,
				// not from chbTerms.
				if (!principal.currentPayBean.isTermsIsChecked()) {
					showToast(getString(R.string.aceptar_terminos));
					return;
				}

				jsonPay = new JSONObject();

				//Extra fields
				for (int i = 0; i < llaExtraFields.getChildCount(); i++) {
					ExtraFieldBean ebean = 
							(ExtraFieldBean) llaExtraFields.getChildAt(i).getTag();
					if (ebean.isRequired() && 
							(ebean.getCurrentValue() == null 
							|| ebean.getCurrentValue().trim().equals(""))) {
						showAlertOK(getString(R.string.error_extrafield_incomplete));
						return;
					} else if (ebean.isRequired() 
							&& ebean.getType().equals(ExtraFieldBean.TYPE_INPUT)
							&& ebean.getCurrentValue().trim().length() < ebean.getMinLength()) {
						showAlertOK(getString(R.string.error_extrafield_minlength)
								.replace("@", ebean.getName())
								.replace("#", Integer.toString(ebean.getMinLength())));
						return;
					} else if (ebean.getCurrentValue() != null 
							&& !ebean.getCurrentValue().trim().equals("")) {
						jsonPay.put(ebean.getCode(), ebean.getCurrentValue().trim());
					}
				}


				// Written after the extra fields, so an extra field whose code is "id" would be
				// overwritten by the method id.
				jsonPay.put("id", principal.currentPayBean.getCurrentPaymentMethod().getId());

				if (forceCreateOrder)
					jsonPay.put("forceCreateOrder", 1);


				if (principal.currentPayBean.getCurrentPaymentMethod()
						.getType().equals("cc")) {
					if (principal.currentPayBean.getNumberCard()==null
							|| principal.currentPayBean.getNumberCard().trim().equals("")) {
						showAlertOK(getString(R.string.error_purchase_ccard_number));
						return;
					}else if (principal.currentPayBean.getDateCard()==null
							|| principal.currentPayBean.getDateCard().trim().equals("")) {
						showAlertOK(getString(R.string.error_purchase_ccard_date));
						return;
					}else{
						SimpleDateFormat format = 
								new SimpleDateFormat("MM/yyyy");
						// A value with three slash-separated groups is rejected, and any value not
						// splitting into exactly two parts is rejected too; a one-slash value
						// passes with both parts unchanged.
						if(principal.currentPayBean.getDateCard().matches("([0-9]{2})/([0-9]{2})/([0-9]{4})")){
							showAlertOK(getString(R.string.error_purchase_ccard_date));
							return;
						}
						String[] arrExpirationDate = 
								principal.currentPayBean.getDateCard().split("/");
						if(arrExpirationDate.length!=2){
							showAlertOK(getString(R.string.error_purchase_ccard_date));
							return;
						}
					}

					if (principal.currentPayBean.getCvcCard()==null
							|| principal.currentPayBean.getCvcCard().trim().equals("")) {
						showAlertOK(getString(R.string.error_purchase_ccard_cvc));
						return;
					}

					// Split again because the first split lives inside the validation block; part
					// 0 is sent as month and part 1 as year.
					String[] arrExpirationDate = 
							principal.currentPayBean.getDateCard().split("/");
					jsonPay.put("number", principal.currentPayBean.getNumberCard());
					jsonPay.put("cvc", principal.currentPayBean.getCvcCard());
					jsonPay.put("month", arrExpirationDate[0]);
					jsonPay.put("year", arrExpirationDate[1]);
					// The server gets remember as the string "1" or "0", not a boolean.
					jsonPay.put("remember", 
									(principal.currentPayBean.isRememberCard()
									?"1":"0"));
					initPay();
				}else if(principal.currentPayBean.getCurrentPaymentMethod().getType()
						.equals("paypal")){
					PayPalPayment thingToBuy = null;
					// PAYMENT_INTENT_AUTHORIZE asks PayPal only to authorize the amount, with the
					// reservation id as description; nothing is sent to the server yet, as
					// onActivityResult does that once an authorization id comes back.
					thingToBuy = new PayPalPayment(new BigDecimal(principal.currentPayBean.getCurrentPaymentMethod().getAmount()), 
							principal.currentPayBean.getCurrentPaymentMethod().getCurrency(), 
							principal.currentPayBean.getReserveBean().getId(), PayPalPayment.PAYMENT_INTENT_AUTHORIZE);
					Intent intentPP = new Intent(this, PaymentActivity.class);
					intentPP.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
					intentPP.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
					startActivityForResult(intentPP, 0);
				}else if(principal.currentPayBean.getCurrentPaymentMethod().getType()
						.equals("free")){
					initPay();
				}else if(principal.currentPayBean.getCurrentPaymentMethod().getType()
						.equals("stored_cc")){
					if (principal.currentPayBean.getCurrentPaymentMethod()
							.getCardId() == null
							|| principal.currentPayBean.getCurrentPaymentMethod()
							.getCardId().equals("")) {
						
						
						// No card chosen in PurchaseStoredCCLayout means nothing is sent.
						showAlertOK(getString(R.string.error_purchase_choose_cardid));
					} else {
						
						
						//Extra fields
						for (int i = 0; i < llaPaymentMethodSelected.getChildCount(); i++) {
							View innerView = llaPaymentMethodSelected.getChildAt(i);
							
							if(innerView instanceof PurchaseStoredCCLayout){
								// This local shadows the activity's llaExtraFields; it holds the
								// stored-card view's own fields, checked with the same rules as
								// above.
								LinearLayout llaExtraFields = ((PurchaseStoredCCLayout)innerView).llaExtraFields;
								
								for (int j = 0; j < llaExtraFields.getChildCount(); j++) {
									ExtraFieldBean ebean = 
											(ExtraFieldBean) llaExtraFields.getChildAt(j).getTag();
									if (ebean.isRequired() && 
											(ebean.getCurrentValue() == null 
											|| ebean.getCurrentValue().trim().equals(""))) {
										showAlertOK(getString(R.string.error_extrafield_incomplete));
										return;
									} else if (ebean.isRequired() 
											&& ebean.getType().equals(ExtraFieldBean.TYPE_INPUT)
											&& ebean.getCurrentValue().trim().length() < ebean.getMinLength()) {
										showAlertOK(getString(R.string.error_extrafield_minlength)
												.replace("@", ebean.getName())
												.replace("#", Integer.toString(ebean.getMinLength())));
										return;
									} else if (ebean.getCurrentValue() != null 
											&& !ebean.getCurrentValue().trim().equals("")) {
										jsonPay.put(ebean.getCode(), ebean.getCurrentValue().trim());
									}
								}
							}
						}
						// Stored-card payments go out with cardId and their extra fields but
						// without number, CVC or expiry.
						jsonPay.put("cardId", principal.currentPayBean
								.getCurrentPaymentMethod().getCardId());
						initPay();
					}
				}else if(principal.currentPayBean.getCurrentPaymentMethod().getType()
						.equals("tigomoney")){
					if (principal.currentPayBean.getCurrentPaymentMethod()
							.getPhoneNumber() == null
							|| principal.currentPayBean.getCurrentPaymentMethod()
							.getPhoneNumber().equals("")) {
						showAlertOK(getString(R.string.error_purchase_phone_number));
					}else{
						// The phone number is sent under the key "pv_linea".
						jsonPay.put("pv_linea", principal.currentPayBean
								.getCurrentPaymentMethod().getPhoneNumber());
						initPay();
					}
				}else if(principal.currentPayBean.getCurrentPaymentMethod().getType().equals("payme")){
					// payme and nps send the base payload; the server then answers with error code
					// 449 and the URLs that onPurchaseError opens.
					initPay();
				} else if(principal.currentPayBean.getCurrentPaymentMethod().getType().equals("nps")){
					initPay();
				} else{
					// A method type none of the branches know leaves the user with a
					// no-method-selected alert.
					showAlertOK(getString(R.string.error_purchase_noselected));
				}


			}catch(Exception e){
				e.printStackTrace();
				showAlertOK(getString(R.string.error_unexpected));
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// If the result is from paypal
		if (resultCode == Activity.RESULT_OK)
		{
			PaymentConfirmation confirm = data
					.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			if (confirm != null)
			{
				try
				{
					JSONObject jsonDetails = confirm.toJSONObject();
					JSONObject response = jsonDetails.getJSONObject("response");

					String authorization_id = response.getString("authorization_id");
					jsonPay.put("authorizationId", authorization_id);
					initPay();
				} catch (Exception e)
				{
					Configuracion.printE(
							"an extremely unlikely failure occurred: ");
				}
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			// A canceled payme screen shows its message, empty if none came back, and forces order
			// creation on the next attempt; a missing flag, or getBooleanExtra's default, means
			// true.
			if (requestCode == PAYME_KEY && data != null) {
				String message="";
				if(data.hasExtra("message"))
					message = data.getStringExtra("message");

				if(data.hasExtra("forceCreateOrder"))
					forceCreateOrder = data.getBooleanExtra("forceCreateOrder",true);
				else
					forceCreateOrder = true;

				showAlertOK(getString(R.string.app_name), message);
			} else {
				// A canceled PayPal screen, or a canceled result without data, is only logged.
				Log.i("paymentExample", "The user canceled.");
			}
		}
		else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
		{
			Log.i("paymentExample",
					"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
		}
	}

	/**
	 * Inits the pay.
	 * @throws JSONException 
	 */
	private void initPay() throws JSONException {
		PayV1Controller.getInstance().purchase(this,
				principal.getHeaderBean(), 
				principal.currentPayBean.getReserveBean().getId(),
				principal.currentPayBean.getReserveBean().getSecretToken(),
				jsonPay, this);
	}

	/* (non-Javadoc)
	 * @see com.brisalin.pay.controller.PayV1Controller.PurchaseListener#startPurchase()
	 */
	@Override
	public void startPurchase() {
		// Tigo Money has its own waiting message; every other type shows the generic paying
		// message.
		int msgLoading = R.string.realizando_pago;
		if (principal.currentPayBean.getCurrentPaymentMethod()
				.getType()
				.equals("tigomoney")) {
			msgLoading = R.string.msg_loading_tigo;
		}
		showProgress(getString(R.string.procesando),
				getString(msgLoading));
	}

	/* (non-Javadoc)
	 * @see com.brisalin.pay.controller.PayV1Controller.PurchaseListener#onPurchaseComplete(com.brisalin.pay.bean.PurchaseBean)
	 */
	@Override
	public void onPurchaseComplete(PurchaseBean pb) {
		// Purchase count and analytics sit in their own try so a failure there is only logged and
		// never blocks showing the completed screen.
		try {
			PreferencesManager.increaseCountOfPurchases();
			// Seats, combos and souvenirs are counted separately from the purchase bean, while the
			// movie, theater, chain, exhibit mode and language come from the reserve bean.
			AnalyticsManager.completeCheckout(
					pb.getNumItems("seat"), 
					pb.getNumItems("combo"), 
					pb.getNumItems("souvenir"), 
					pb.getCaptureInfoCurrency(), 
					pb.getId(), 
					pb.getCaptureInfoAmount(), 
					String.valueOf(principal.currentPayBean.getCurrentPaymentMethod().getId()), 
					principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeMovieBean().getName(), 
					principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeTheaterBean().getName(), 
					principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeTheaterBean().getMovieTheaterChain().getName(), 
					principal.currentPayBean.getReserveBean().getReserveCineInfo().getExhibitMode(), 
					principal.currentPayBean.getReserveBean().getReserveCineInfo().getExhibitLanguage(), 
					principal.currentPayBean.getReserveBean().getReserveCineInfo().getInfoShowtimeMovieBean().getGenresAsString(), 
					getString(R.string.app_name),
	                ((Configuracion) getApplicationContext()).getTracker());
		} catch (Exception e) {
			 Crashlytics.logException(e);
			e.printStackTrace();
		}
		hideDialog();
		// The purchase is stored on the shared pay bean, where PurchaseCompletedActivity can reach
		// it through principal; this activity is not finished.
		principal.currentPayBean.setPurchaseBean(pb);
		Intent i = new Intent(this,PurchaseCompletedActivity.class);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// Stopped for every method type, even when setInfo never started the PayPal service.
		stopService(new Intent(this,PayPalService.class));
		super.onDestroy();
	}
	/* (non-Javadoc)
	 * @see com.brisalin.pay.controller.PayV1Controller.PurchaseListener#onPurchaseError(pe.jalvedex.common.data.service.error.PapayaError)
	 */
	@Override
	public void onPurchaseError(PapayaError e) {
		hideDialog();
		
		// On a connection error the button is relabelled for checking the ticket, since the
		// payment may or may not have gone through; the next tap still runs the same onClick.
		if (e.isConnectionError()) {
			btnNext.setText(getString(R.string.verificar_ticket));
			String errorMsg = getString(R.string.error_connection_pay);
			if(sendMessageError())
				AnalyticsManager.setAttempToPurchase(errorMsg);
			showAlertOK(errorMsg);
		} else {
			HashMap<String,String> errorFormated = 
					getErrorsInDummyFormat(e);
			// Code 449 is a redirect rather than a failure: errorFields 0 holds the page URL and
			// index 1 a second URL for the payme or nps screen, and both screens get the current
			// payload. Only payme is started for a result; a 449 for any other type only hides the
			// dialog.
			if (e.getErrorCode() == 449
					) {
				
				if(principal.currentPayBean.getCurrentPaymentMethod().getType().equals("payme")){
					String url = e.getErrorFields().get(0).getMessage();
					String urlModalDate = e.getErrorFields().get(1).getMessage();
					Intent intent = 
							new Intent(this, PurchasePaymeActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("urlModalData", urlModalDate);
					intent.putExtra("jsonPay", jsonPay.toString());
					startActivityForResult(intent,PAYME_KEY);
				}else if(principal.currentPayBean.getCurrentPaymentMethod().getType().equals("nps")){
					String url = e.getErrorFields().get(0).getMessage();
					String urlNps = e.getErrorFields().get(1).getMessage();
					Intent intent = 
							new Intent(this, PurchaseNPSActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("urlNps", urlNps);
					intent.putExtra("jsonPay", jsonPay.toString());
					startActivity(intent);
				}

			}else{
				if(sendMessageError())
					AnalyticsManager.setAttempToPurchase(errorFormated.get("msg"));
				// Other server errors show title and message joined by " - ".
				showAlertOK(errorFormated.get("title")+" - "+errorFormated.get("msg"));
			}
		}
	}

	/**
	 * One-shot flag: returns true once and clears it, so only the first error of a pay bean
	 * reaches analytics until the flag is set again; with no principal or pay bean it returns
	 * false.
	 */
	public boolean sendMessageError(){
		if(this.principal!=null && this.principal.currentPayBean!=null){
			if(this.principal.currentPayBean.isSendMessageError()==true){
				this.principal.currentPayBean.setSendMessageError(false);
				return true;
			}
			else{
				return false;
			}
		}else{
			return false;
		}
	}
	
}
