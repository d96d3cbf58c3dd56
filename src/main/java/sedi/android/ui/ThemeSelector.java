/*
 * Supplies day and night colours, drawables and text sizes, and applies them to particular screens
 * of the driver app. The static getters read SeDiDriverClient.Instance.NightMode() on every call.
 * The page methods take the dark flag from the caller, load the matching palette into the
 * singleton's fields with SetNightTheme or SetDayTheme, then look up views by id and style them.
 * Because that palette is shared singleton state, each page method reloads it before use, and
 * since they touch views they belong on the UI thread.
 */
package sedi.android.ui;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class ThemeSelector {

	private static ThemeSelector myTheme = new ThemeSelector();
	/**
	 * Colours are resolved once, when the class loads, from AppContext resources. AppContext must
	 * therefore be ready before ThemeSelector is first used, and later resource changes are not
	 * picked up.
	 */
	private static final int m_textDayColor = getColor(R.color.black);
	private static final int m_backgroundDayColor = getColor(R.color.white);

	private static final int m_textNightColor = getColor(R.color.night_text);
	private static final int m_backgroundNightColor = getColor(R.color.night_background);
	
	/**
	 * Base size that the user's font offset preferences are added to. For example, a FONT_SIZE of
	 * 3 gives 18, and 15 alone is used when reading the preference throws.
	 */
	private static int minTextSize = 15;
	
	private static int getColor(int night_text) {
		return AppContext.getInstance().getResources().getColor(night_text);
	}

	public static int GetTextColor() {
		int textColor;
		try {
			// If night mode cannot be read, the day colour is returned instead of failing.
			textColor = SeDiDriverClient.Instance.NightMode() ? m_textNightColor : m_textDayColor;
		} catch (Exception e) {
			textColor = m_textDayColor;
			e.printStackTrace();
		}
		return textColor;
	}
	
	public static int GetBackgroundColor() {
		int backgroundColor;
		try {
			backgroundColor = SeDiDriverClient.Instance.NightMode() ? m_backgroundNightColor : m_backgroundDayColor;
		} catch (Exception e) {
			backgroundColor = m_backgroundDayColor;
			e.printStackTrace();
		}
		return backgroundColor;
	}
	
	/**
	 * Unlike the colour getters, these button getters have no fallback, so an exception from
	 * NightMode() reaches the caller.
	 */
	public static int GetAcceptButton() {		
		return SeDiDriverClient.Instance.NightMode() ? R.drawable.btn_dark_green : R.drawable.btn_green;
	}
	
	public static int GetCancelButton() {		
		return SeDiDriverClient.Instance.NightMode() ? R.drawable.btn_red : R.drawable.btn_lite_red;
	}
	
	public static int GetAttantionButton() {		
		return SeDiDriverClient.Instance.NightMode() ? R.drawable.btn_dark_yellow : R.drawable.btn_yellow;
	}
	
	public static int GetBourseListViewColor() {		
		return SeDiDriverClient.Instance.NightMode() ? m_backgroundNightColor : m_backgroundDayColor;
	}
		
	
	/**
	 * Returns minTextSize plus the BUTTON_FONT_SIZE offset, or minTextSize alone if the preference
	 * lookup throws.
	 */
	public static int GetButtonTextSize(){
		try{
			return Prefs.getInt("BUTTON_FONT_SIZE") + minTextSize;
		}catch (Exception e){
			//можно логировать
		}
		
		return minTextSize;
	}
	
	
	public static int GetTextSize(){
		try{			
			return Prefs.getInt("FONT_SIZE") + minTextSize;
		}catch (Exception e){
			//можно логировать
		}
		
		return minTextSize;
	}

	public static ThemeSelector GetInstance() {
		return myTheme;
	}

	/**
	 * Scratch references reused by the page methods for each lookup; they keep the last styled
	 * view between calls.
	 */
	private LinearLayout lLayout;
	private RelativeLayout rLayout;
	private Button button;
	private TextView textView;

	/**
	 * Palette loaded by SetNightTheme or SetDayTheme at the start of each page method and read
	 * while styling.
	 */
	private int button_bg;
	private int active_button_bg;
	private int text_bg;
	private int background;

	private ThemeSelector() {		
	}

	private void SetNightTheme() {
		button_bg = R.drawable.btn_dark;  				
		active_button_bg = R.drawable.active_dark_button;
		text_bg = m_textNightColor;
		background = m_backgroundNightColor;
	}
	
	/**
	 * Posts to the UI thread, swaps the given layout's background to the blinking drawable and
	 * starts it as a frame animation. A null layout is ignored, and any failure, such as the
	 * drawable not being an AnimationDrawable, is swallowed.
	 */
	public void FlashingButton(final RelativeLayout button) {
		SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (button != null)
				{
					try {
						button.setBackgroundResource(R.drawable.blinks_have_action);
						AnimationDrawable frameAnimation = (AnimationDrawable) button.getBackground();
						frameAnimation.start();	
					}
					catch (Exception e) {
						e.toString();
					}					
				}
			}
		});
	}

	private void SetDayTheme() {
		button_bg = R.drawable.btn_default; 			
		text_bg = m_textDayColor;
		background = m_backgroundDayColor;
	}

	/**
	 * Picks the plain button drawable for the given theme without touching the singleton's
	 * palette.
	 */
	public static int getButtonColor(Boolean dark) {
		return dark ? R.drawable.btn_dark : R.drawable.btn_default;		
	}
	
	public static int getActiveButtonColor(Boolean dark) {
		return dark ? R.drawable.active_dark_button : R.drawable.btn_lite_gray;
	}
	
	/**
	 * Container backgrounds take the palette colour, and the bourse, message and subscription
	 * buttons take the theme's button drawable. The order button gets the light gray drawable in
	 * both themes. Missing views are skipped, but tvBalance reads FONT_SIZE directly, so a failing
	 * preference read throws here.
	 */
	public void OrdersPage(SeDiDriverClient m_mainView, Boolean dark) {
		if (dark) {
			SetNightTheme();			
		} else {
			SetDayTheme();
		}

		rLayout = (RelativeLayout) m_mainView.findViewById(R.id.ordersLayout);
		if (rLayout != null) {
			rLayout.setBackgroundColor(background);
		}
		
		lLayout = (LinearLayout) m_mainView.findViewById(R.id.listNavigation);
		if (lLayout != null) {
			lLayout.setBackgroundColor(background);
		}
		
		rLayout = (RelativeLayout) m_mainView.findViewById(R.id.rlBourseButton);
		if (rLayout != null) {
			rLayout.setBackgroundResource(button_bg);
		}
		rLayout = (RelativeLayout) m_mainView
				.findViewById(R.id.rlOrderButton);
		if (rLayout != null) {
			rLayout.setBackgroundResource(R.drawable.btn_lite_gray);
		}
		rLayout = (RelativeLayout) m_mainView
				.findViewById(R.id.rlMessageButton);
		if (rLayout != null) {
			rLayout.setBackgroundResource(button_bg);
		}
		rLayout = (RelativeLayout) m_mainView
				.findViewById(R.id.rlSubscriptionButton);
		if (rLayout != null) {
			rLayout.setBackgroundResource(button_bg);
		}
		if(!dark){
			button_bg = R.drawable.btn_default;  		
		}
		button = (Button) m_mainView.findViewById(R.id.formButton);
		if (button != null) {
			button.setBackgroundResource(button_bg);
			button.setTextColor(text_bg);
			button.setTextSize(ThemeSelector.GetButtonTextSize());
		}
		LinearLayout taximetrLayout = (LinearLayout) m_mainView.findViewById(R.id.llTaximeter);
		if (taximetrLayout != null) {
			taximetrLayout.setBackgroundResource(button_bg);					
		}
		button = (Button) m_mainView.findViewById(R.id.btnMenu);
		if (button != null) {
			button.setBackgroundResource(button_bg);
			button.setTextColor(text_bg);	
			button.setTextSize(ThemeSelector.GetButtonTextSize());		
		}
		textView = (TextView) m_mainView
				.findViewById(R.id.tvBalance);
		if (textView != null) {
			textView.setTextColor(text_bg);
			textView.setTextSize(Prefs.getInt("FONT_SIZE") + minTextSize);			
		}
		textView = (TextView) m_mainView
				.findViewById(R.id.tvTaximeterCost);
		if (textView != null) {
			textView.setTextColor(text_bg);
			textView.setTextSize(ThemeSelector.GetTextSize());
		}		
	}

	public void BoursePage(SeDiDriverClient view, Boolean dark) {
		if (dark) {			
			SetNightTheme();
		} else {
			SetDayTheme();
		}
		
		lLayout = (LinearLayout) view.findViewById(R.id.boli_rlBackground);
		if (lLayout != null) {
			lLayout.setBackgroundColor(background);
		}		
	}
	
	/**
	 * There are no null checks here, so the view must contain statusListId and statusCaption or a
	 * NullPointerException results.
	 */
	public void StatusListId(View view, Boolean dark) {
		if (dark) {			
			SetNightTheme();
		} else {
			SetDayTheme();
		}
		
		lLayout = (LinearLayout) view.findViewById(R.id.statusListId);
		lLayout.setBackgroundColor(background);
		
		textView = (TextView) view.findViewById(R.id.statusCaption);
		textView.setTextColor(text_bg);	
		textView.setTextSize(Prefs.getInt("FONT_SIZE") + minTextSize);
	}
	
	public void StatusBG(View view, Boolean dark) {
		if (dark) {			
			SetNightTheme();
		} else {
			SetDayTheme();
		}
		
		ListView lv = (ListView) view.findViewById(R.id.StatesListView);
		lv.setBackgroundColor(background);
	}
	
	/**
	 * Both subscription backgrounds read night mode themselves and parse fixed colour strings on
	 * each call.
	 */
	public int SubscriptionPrelimBackground(){
		return SeDiDriverClient.Instance.NightMode() ? Color.parseColor("#252728") : Color.parseColor("#F0FFFF");
	}
	
	public int SubscriptionRushTurnedOnBackground(){
		return SeDiDriverClient.Instance.NightMode() ? Color.parseColor("#116a00") : Color.parseColor("#8FBC8F"); 
	}

}
