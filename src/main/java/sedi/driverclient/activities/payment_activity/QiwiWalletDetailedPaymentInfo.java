/*
 * Wallet payment reply read by NewPaymentActivity. Its fields start as empty values rather than
 * null, and hasPhoneToSendPayment needs both a payee phone and a payer phone.
 */
package sedi.driverclient.activities.payment_activity;

import android.text.TextUtils;

public class QiwiWalletDetailedPaymentInfo
{
	public String PhoneToSendPayment = "";
	public String[] PhonesToPayFrom = new String[0];
	public PaymentBillInfoForMobile[] ExistingBills = new PaymentBillInfoForMobile[0];
	public boolean hasPhoneToSendPayment()
	{
		return !TextUtils.isEmpty(PhoneToSendPayment) && PhonesToPayFrom.length > 0;
	}
	public boolean hasExistingBills(){
		return ExistingBills != null && ExistingBills.length >= 2;
	}
}
