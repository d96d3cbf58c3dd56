/*
 * Lets the driver invite a customer to the customer Android app with their partner account code,
 * either as a QR code of the app link or as an SMS. initUiElements, called from onCreate, finds
 * the account id and the app link. If either is invalid it closes the screen through a message
 * box, so views are bound only when both are usable. onClick switches between the QR and SMS
 * panels and sends the SMS through the device's SmsManager. getQrCodeBitmap and toBitmap turn the
 * link into a 400 by 400 black and white bitmap.
 */
package sedi.driverclient.activities.partner_program_activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;

import ru.sedi.driver.blackcab.R;

import sedi.android.Application;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Validator;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.web_help_screen.WebHelpManager;

@SuppressWarnings("unused")
public class PartnerProgramMainScreen extends BaseActivity implements View.OnClickListener {
	
	private SmsManager sms;		
	
	Button 
	btnGenerateQrCode, 
	btnSendBySms,
	btnSendMessage;
	
	LinearLayout
	llQrCodeLayout,
	llSmsKeyLayout;
	
	EditText etPhoneNumber;
	
	TextView tvDriverId;
	
	int accountId;
	
	/**
	 * Stays empty until initUiElements takes a link from the current order or from the driver
	 * initialisation data.
	 */
	private String mAndroidAppLink = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.activity_partner_main);		
		
		updateTitleInfoWithBack(R.drawable.ic_white_meeting, R.string.PartnerProgramm);		
		
		sms = SmsManager.getDefault();
		
		initUiElements();				
	}
	
	private void initUiElements() {
				
		// init uid		
		accountId = Driver.getInstance().getAccountId();
		
		// -1 means there is no account. The dialog closes the activity on OK, and the return
		// leaves every view field unbound.
		if (accountId == -1) {			
			
			MessageBox.show(getString(R.string.msg_InvalidAccountId), null, new UserChoiseListener() {
				
				@Override
				public void OnOkClick() {
					super.OnOkClick();
					closeActivity(PartnerProgramMainScreen.this);
				}
				
			}, false, new int[]{R.string.Ok});
			
			return;
		}
		
		// init sms key
		MobileOrderInfo currentOrder = OrderManager.getInstance().getCurrentOrder();								
		
		// The current order's link takes priority, and the driver initialisation data is the
		// fallback.
		if (currentOrder != null) {
			
			mAndroidAppLink = currentOrder.CustomerAndroidAppUrl;
			
		} else {
			
			DriverClientInitializationData driverData = SeDiDriverClient.Instance.getDriverData();
			
			if (driverData == null) {				
				// Without driver data the method returns before any view is bound or given a
				// listener.
				return;			
			}				
			
			mAndroidAppLink = SeDiDriverClient.Instance.getDriverData().CustomerAndroidAppUrl;
		}							
				
		// A null or empty link also closes the screen, so past this check the link is non-empty
		// and the QR button below is set visible.
		if (mAndroidAppLink == null || mAndroidAppLink.length() <= 0) {			
			
			MessageBox.show(getString(R.string.msg_InvalidAppLink), null, new UserChoiseListener() {
				
				@Override
				public void OnOkClick() {			
					super.OnOkClick();
					closeActivity(PartnerProgramMainScreen.this);
				}
			}, false, new int[]{R.string.Close});
			
			return;			
		}
		
		
		// init ui
				
		tvDriverId = (TextView) this.findViewById(R.id.spm_tvDriverId);
		tvDriverId.setText(getString(R.string.YouAccountCode_) + accountId);
		
		llQrCodeLayout = (LinearLayout) this.findViewById(R.id.spm_llQrCodeLayout);
		llSmsKeyLayout = (LinearLayout) this.findViewById(R.id.spm_llSmsCodeLayout);		
		
		btnGenerateQrCode = (Button) this.findViewById(R.id.spm_btnGenerateQrCode);
		btnGenerateQrCode.setOnClickListener(this);
		btnGenerateQrCode.setVisibility(mAndroidAppLink.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		
		btnSendBySms = (Button) this.findViewById(R.id.spm_btnSendBySms);
		btnSendBySms.setOnClickListener(this);
		// The button that opens the SMS panel is hidden when the device reports no SIM card.
		btnSendBySms.setVisibility(!Application.getInstance().haveSimCard() ? View.INVISIBLE : View.VISIBLE);		
		
		etPhoneNumber = (EditText) this.findViewById(R.id.spm_etPhone);		
		// The customer phone is prefilled only for an order with a real id, and a null phone
		// becomes an empty field.
		if (currentOrder != null && currentOrder.GetOrderId() != -1) {
			etPhoneNumber.setText(currentOrder.CustomerPhone != null ? currentOrder.CustomerPhone : "");
		}
		
		btnSendMessage = (Button) this.findViewById(R.id.spm_btnSendSms);
		btnSendMessage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		String phoneNum;
		String smsMsg;
		
		switch (v.getId()) {
		
			case R.id.spm_btnGenerateQrCode:
				ImageView imageView = (ImageView) findViewById(R.id.spm_ivQrCode);
				// getQrCodeBitmap returns null on an encoding error, which leaves the image empty.
				// The QR panel then replaces the SMS panel.
				imageView.setImageBitmap(getQrCodeBitmap(mAndroidAppLink));
				llQrCodeLayout.setVisibility(View.VISIBLE);
				llSmsKeyLayout.setVisibility(View.GONE);
			break;
			
			case R.id.spm_btnSendBySms:
				llQrCodeLayout.setVisibility(View.GONE);
				llSmsKeyLayout.setVisibility(View.VISIBLE);
			break;				
			case R.id.spm_btnSendSms: 
				phoneNum = etPhoneNumber.getText().toString();				
				// The number must be a plus sign followed by 6 to 15 digits. "+1234567" passes,
				// while "1234567" and "+12345" are rejected.
				if (!Validator.Valid("^[+][0-9]{6,15}$", phoneNum)) {
					MessageBox.show(getString(R.string.IncorrerctPhoneNumber), null);
					return;
				}
				// The format string receives the account id first and then the app link.
				smsMsg = String.format(getString(R.string.PartnerCodeForApp), accountId, mAndroidAppLink);				
				
				if (Application.getInstance().haveSimCard()) {
					sendSmsWithMobile(phoneNum, smsMsg);	
				} else {
					sendSmsWithMobile(phoneNum, smsMsg);
				}
			break;
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}	
	
	/**
	 * Handled items return true, and unknown ones are passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
			break;
			case R.id.menu_partner_help:
				WebHelpManager.GetPartnerProgramHelp(this);
				
			break;
			default: 
				return super.onOptionsItemSelected(item);
		}	
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_parter, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public Bitmap getQrCodeBitmap(String text) {
		Bitmap bitmap = null;
		QRCodeWriter writer = new QRCodeWriter();
		try {
			// The size is fixed at 400 by 400. Any encoder exception is logged and the method
			// returns null.
			BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 400, 400);
			bitmap = toBitmap(bitMatrix);
		}
		catch (Exception e) {
			bitmap = null;
			
			LogUtil.log(2, e.getMessage());
		}		
		
		return bitmap;
	}
	public static Bitmap toBitmap(BitMatrix matrix) {
		int height = matrix.getHeight();
		int width = matrix.getWidth();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Each matrix cell becomes one pixel, black for a set bit and white otherwise.
				bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bmp;
	}
	
	private void sendSmsWithMobile(String phoneNumber, String message) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits long text into SMS-sized parts, so the whole invitation goes
			// out as one multipart message.
			ArrayList<String> parts = smsManager.divideMessage(message);
			// No sent or delivery intents are passed, so the success box below reflects only the
			// handoff to SmsManager. The phone field is cleared after that.
			smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
			MessageBox.show(getString(R.string.msg_MessageSendSuccess));
			clearPhoneField();
		} catch (Exception e) {
			ToastHelper.showError(370, e);
		}
	}
	
	private void clearPhoneField() {
		etPhoneNumber.setText("");
	}
	
	@SuppressWarnings("unused")
	private void sendSmsWithServer(String phoneNumber, String message) {
		ProgressDialogHelper.Show(getString(R.string.SendingSms));
		
		try {
			ServerProxy.GetInstance().SendSms(phoneNumber, message, new IRemoteCallback<Boolean>() {

				@Override
				public void Callback(Exception ex, Boolean result) throws Exception {
					ProgressDialogHelper.Hide();
					
					if (ex != null) {
						MessageBox.show(ex.getMessage());
						
					} else {
						MessageBox.show(result ? getString(R.string.SendSmsSuccess) : getString(R.string.SendSmsBad));
					}				
				}
			});
		} catch (Exception e) {
			ToastHelper.showError(368, e);
		}			
	}		
}
