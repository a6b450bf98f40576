/*
 * Decides on each app launch whether to ask the user to rate the app, and runs a chain of
 * non-cancelable dialogs that ends in a store page, a feedback form, or a plain close.
 * app_launched keeps launch counts and dates in the "shPrfPapaya" preferences and calls
 * showFirstDialog once all thresholds pass. A "yes" there leads to showRateDialog and a "no" leads
 * to sendFeedback. The same Editor is passed down the chain, and most exits write dontshowagain
 * through it so app_launched never prompts again. Choices are reported through setTracking, and
 * the form's text reaches the caller's FeedbackListener.
 */
package com.brisalin.app.common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pe.jalvedex.movil.Configuracion;

public class AppRater
{
	/**
	 * Minimum days since the first recorded launch before the first prompt; with the 1000L factor,
	 * 3 days is 259,200,000 ms.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
    /**
     * Launch count, including the current one, that must be reached; launch_count is never reset
     * in this code, so once it reaches 7 this check stays true.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Minimum gap since date_lastLaunch, the time a prompt was last shown, before prompting again;
     * 14 days is 1,209,600,000 ms.
     */
    private final static int DAYS_UNTIL_PROMPT_REPEAT = 14;
    
    private final static String APP_TITLE = "Brisalin";
    private final static String APP_PNAME = "com.brisalin";
 
    
    /**
     * Meant to be called once per launch: it counts the launch, and prompts only when
     * dontshowagain is false, launch_count is at least 7, no prompt was shown yet or the last was
     * 14 or more days ago, and 3 days have passed since the first launch. Example: the 7th launch,
     * 4 days after the first, with date_lastLaunch 0, shows the dialog; the same launch on day 2
     * does not.
     */
    public static void app_launched(Context mContext, final FeedbackListener mListener)
    {
        final SharedPreferences prefs = mContext.getSharedPreferences("shPrfPapaya", Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();
 
        // Incrementa el contador
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
 
        // Obtiene la fecha del primer lanzamiento de la aplicacion
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded yet, so the current time becomes the
        // baseline for the 3-day wait.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
       
        boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);      
        
        if(!dontShowAgain)
        {
            long date_lastLaunch = prefs.getLong("date_lastLaunch", 0);
            
            if (launch_count >= LAUNCHES_UNTIL_PROMPT)
            {
                if (date_lastLaunch == 0 || ((System.currentTimeMillis() - date_lastLaunch) >= (DAYS_UNTIL_PROMPT_REPEAT * 24 * 60 * 60 * 1000L)))
                {
                    if (System.currentTimeMillis() >= (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)))
                    {
                       // showFirstDialog commits this editor, so the pending count and
                       // first-launch date are written together with date_lastLaunch.
                       showFirstDialog(mContext, editor, mListener);                   
                    }
                }
            }
        }
        
       // Writes the count and first-launch date when no dialog was shown; after a shown dialog it
       // commits the same editor again.
       editor.commit();
    }
    
    /**
     * Muestra un dialogo con la pregunta clave, para lanzar la app para pedir feedback
     * @param mContext
     * @param editor
     * @param mListener FeedbackListener, interfaz para recibir el feedback del usuario
     */
    public static void showFirstDialog(final Context mContext, final Editor editor, final FeedbackListener mListener)
    {
    	// A null editor lets callers show the dialog without touching preferences; then no prompt
    	// time and no dontshowagain flag is stored.
    	if (editor != null)
        {
            // Stored at display time, so leaving the chain through a path that does not set
            // dontshowagain, such as the rate dialog's close button, lets app_launched prompt
            // again after 14 days.
            editor.putLong("date_lastLaunch", System.currentTimeMillis());
            editor.commit();
        }
    	
    	final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_options);
        // Non-cancelable, so back presses and outside taps do nothing; the user must pick a
        // button.
        dialog.setCancelable(false);
         
        TextView tviContent = (TextView) dialog.findViewById(R.id.tviContent);
        
        // The app name is substituted into the text only when the string resource contains the
        // literal "Brisalin". Otherwise the text set in the layout is left as it is.
        if(mContext.getString(R.string.like_papaya).contains("Brisalin"))
        	tviContent.setText(mContext.getString(R.string.like_papaya).replace("Brisalin",mContext.getResources().getString(R.string.app_name)));
        
        Button si = (Button) dialog.findViewById(R.id.btnSi);
        si.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	try{
                    // The dialog is dismissed first, so if a later step throws, the exception is
                    // only logged and the chain ends with no dialog on screen.
                    dialog.dismiss();
                    setTracking(mContext,"rate App","Si-action","click",null);
                    AnalyticsManager.likeState("Like it");
                    // The positive answer does not set dontshowagain here; the buttons of the next
                    // dialog decide it.
                    showRateDialog(mContext, editor, mListener);   
            	}
                catch (Exception e) {
                	Log.e("PAPAYA", "ex-> "+e.getMessage());
				}
            }
        });
        
        Button no = (Button) dialog.findViewById(R.id.btnNo);
        no.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	try {
                    dialog.dismiss();                  
                    if (editor != null) {
                        // A negative answer stops all future prompts before the feedback form
                        // opens, whether or not the form is later sent.
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                                     
                    setTracking(mContext,"rate App","No","No-Feedback",null);
                    AnalyticsManager.likeState("Don't Like it");
                    sendFeedback(mContext, editor, mListener);
				} catch (Exception e) {
					Log.e("PAPAYA", "ex-> "+e.getMessage());
				}
            }
        });
        
        dialog.show();
    }
    
    /**
     * Muestra un dialogo con la opción de valorar o enviar feedback
     * @param mContext
     * @param editor
     * @param mListener FeedbackListener, interfaz para recibir el feedback del usuario
     */
    public static void showRateDialog(final Context mContext, final Editor editor, final FeedbackListener mListener)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setCancelable(false);
         
        TextView tviContent = (TextView) dialog.findViewById(R.id.tviContent);
        // Every "#" in the message is replaced with the app name; unlike the button text below,
        // this replacement runs without a check.
        tviContent.setText(mContext.getString(R.string.msg_rater).replace("#", mContext.getResources().getString(R.string.app_name)));
        
        Button rate = (Button) dialog.findViewById(R.id.btnRate);
        
        if(mContext.getString(R.string.valorar_brisalin).contains("Brisalin"))
        	rate.setText(mContext.getString(R.string.valorar_brisalin).replace("Brisalin", mContext.getResources().getString(R.string.app_name)));
        
        rate.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	try {
            		dialog.dismiss();
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                 
                    setTracking(mContext,"rate App","Si","Valorar",null);
                 
                    try
                    {
                        // Opens the app's own package page through the market scheme, handled by
                        // an installed store app.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // Without an activity for the market scheme, the same page opens through
                        // the web URL; an exception here is caught by the outer catch and logged.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                    }
            	} catch (Exception e) {
            		Log.e("PAPAYA", "ex-> "+e.getMessage());
            	}
            }
        });
        
        
        Button feedback = (Button) dialog.findViewById(R.id.btnFeedback);
        feedback.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	try
            	{
	                dialog.dismiss();
	                if (editor != null) {
	                    editor.putBoolean("dontshowagain", true);
	                    editor.commit();
	                }
	                setTracking(mContext,"rate App","Si","Feedback",null);
	                
	                // The feedback form gets the same editor, so its buttons write to the same
	                // preferences.
	                sendFeedback(mContext, editor, mListener);
	                
            	}catch (Exception e) {
					Log.e("PAPAYA", "ex-> "+e.getMessage());
				}
            }
        });
        
        Button close = (Button) dialog.findViewById(R.id.btnClose);
        close.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing sets no dontshowagain, so the prompt can return once
                // DAYS_UNTIL_PROMPT_REPEAT has passed.
                dialog.dismiss();
                setTracking(mContext,"rate App","Si","Cerrar",null);
            }
        });
        
        dialog.show();
    }
    
    

    
    /**
     * Builds the feedback form with five toggle options and a free-text field; both of its buttons
     * set dontshowagain, and only the send button calls mFeedbackListener, which must not be null
     * at that point.
     */
    public static void sendFeedback(final Context mContext, final Editor editor, final FeedbackListener mFeedbackListener) throws ActivityNotFoundException
    {
    	final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feedback);
        dialog.setCancelable(false);
        
        final EditText eteFeedback = (EditText) dialog.findViewById(R.id.eteFeedback);
        final CheckBox chbOption1 = (CheckBox) dialog.findViewById(R.id.chbOption1);
        final CheckBox chbOption2 = (CheckBox) dialog.findViewById(R.id.chbOption2);
        final CheckBox chbOption3 = (CheckBox) dialog.findViewById(R.id.chbOption3);
        final CheckBox chbOption4 = (CheckBox) dialog.findViewById(R.id.chbOption4);
        final CheckBox chbOption5 = (CheckBox) dialog.findViewById(R.id.chbOption5);
        
        
        RelativeLayout rlaPrincipal = (RelativeLayout) dialog.findViewById(R.id.rlaPrincipal);
        // 450 dp converted to pixels; when the screen is shorter, the root layout is capped at the
        // screen height. Example: at density 2.0 the limit is 900 px, so an 800 px screen sets the
        // height to 800.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, mContext.getResources().getDisplayMetrics());
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        
        if (screenHeight < pixel)
        {
        	// This cast needs rlaPrincipal's layout parameters to be FrameLayout.LayoutParams,
        	// which holds only while its parent is a FrameLayout.
        	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlaPrincipal.getLayoutParams();
			layoutParams.height = dm.heightPixels;
			rlaPrincipal.setLayoutParams(layoutParams);
        }
        
        LinearLayout lla1 = (LinearLayout) dialog.findViewById(R.id.lla1);
        // Tapping anywhere on the row flips its checkbox, so the row and the box act as one
        // control; the other four rows repeat this.
        lla1.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				chbOption1.setChecked(!chbOption1.isChecked());
			}
		});
        
        LinearLayout lla2 = (LinearLayout) dialog.findViewById(R.id.lla2);
        lla2.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				chbOption2.setChecked(!chbOption2.isChecked());
			}
		});
        
        LinearLayout lla3 = (LinearLayout) dialog.findViewById(R.id.lla3);
        lla3.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				chbOption3.setChecked(!chbOption3.isChecked());
			}
		});
        
        
        LinearLayout lla4 = (LinearLayout) dialog.findViewById(R.id.lla4);
        lla4.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				chbOption4.setChecked(!chbOption4.isChecked());
			}
		});
        
        LinearLayout lla5 = (LinearLayout) dialog.findViewById(R.id.lla5);
        lla5.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				chbOption5.setChecked(!chbOption5.isChecked());
			}
		});
        
        Button btnEnviar = (Button) dialog.findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 dialog.dismiss();
                 
                 if (editor != null) 
                 {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                 }
                 
                 // Collects the label of each checked option in order 1 to 5, each followed by "
                 // \n". Example: with options 2 and 4 checked the result is option 2's text, "
                 // \n", option 4's text, " \n"; with none checked it is empty.
                 StringBuilder titulo = new StringBuilder();
                 
                 if(chbOption1.isChecked())
                 {
                	 titulo.append(mContext.getResources().getString(R.string.feedback_option1));
                	 titulo.append(" \n");
                 }
                 
                 if(chbOption2.isChecked())
                 {
                	 titulo.append(mContext.getResources().getString(R.string.feedback_option2));
                	 titulo.append(" \n");
                 }
                 
                 if(chbOption3.isChecked())
                 {
                	 titulo.append(mContext.getResources().getString(R.string.feedback_option3));
                	 titulo.append(" \n");
                 }
                 
                 if(chbOption4.isChecked())
                 {
                	 titulo.append(mContext.getResources().getString(R.string.feedback_option4));
                	 titulo.append(" \n");
                 }
                 
                 if(chbOption5.isChecked())
                 {
                	 titulo.append(mContext.getResources().getString(R.string.feedback_option5));
                	 titulo.append(" \n");
                 }
                 
                 // Both strings are passed as they are, so either can be empty; the listener
                 // decides what to do with them.
                 mFeedbackListener.sendFeedback(titulo.toString(), eteFeedback.getText().toString());
                 
            }
        });
        
       
        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 dialog.dismiss();
                 
                 if (editor != null) 
                 {
                    // Cancelling the form also stops future prompts, the same as sending it.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                 }
                 
            }
        });
        
        dialog.show();
    }
    
    
    /**
     * Sends one analytics event with strCampo1 as category, strCampo2 as action and strCampo3 as
     * label.
     */
    public static void setTracking(Context mContext, String strCampo1, String strCampo2, String strCampo3, String strCampo4)
    {
    	try
        {
			// Requires the application object to be a Configuracion; otherwise the
			// ClassCastException is caught below, logged, and no event is sent.
			Configuracion co =  (Configuracion)mContext.getApplicationContext();
			Tracker t = co.getTracker();
		
			t.send(new HitBuilders.EventBuilder()
					.setCategory(strCampo1)
					.setAction(strCampo2)
					.setLabel(strCampo3)
					.build());
        
        }
        catch (Exception e) {
        	
        	Log.e("PAPAYA", "ex-> "+e.getMessage());
		}
    }
    
    /**
     * Implemented by the caller to receive the form result: the checked options joined as one
     * string, and the typed comment.
     */
    public interface FeedbackListener
    {
    	public void sendFeedback(String Options, String comment);
    }
}
