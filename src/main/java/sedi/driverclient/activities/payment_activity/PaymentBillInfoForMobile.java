/*
 * Holds one payment bill's details as public fields with matching getters.
 * QiwiWalletDetailedPaymentInfo carries an array of these as the existing bills that
 * NewPaymentActivity hands to BillsCancelDialog.
 */
package sedi.driverclient.activities.payment_activity;

import org.joda.time.DateTime;

public class PaymentBillInfoForMobile
{
	// Id existing or new bill
	public int PaymentBillId;
	// Payment system name.
	public String PaymentSystem;
	// Bill register time.
	public DateTime BillRegistrationTime;
	// Bill life time.
	public DateTime BillLifeTime;
	// Payer phone number.
	public String PayerPhone;
	// Payer name.
	public String PayerName;
	// Payee name.
	public String PayeeName;
	// Payee purse.
	public String PayeePurse;
	// Payment sum.
	public double PaymentSum;
	// Bill comment.
	public String BillComment;

	public PaymentBillInfoForMobile()
	{
	}

	/**
	 * Sets only the id, system, payee and sum; the two times, the payer phone and name, and the
	 * comment stay null. The purse comes before the name in the parameter list but is stored
	 * separately.
	 */
	public PaymentBillInfoForMobile(int paymentBillId, String paymentSystem, String payeePurse, String payeeName, double paymentSum)
	{
		PaymentBillId = paymentBillId;
		PaymentSystem = paymentSystem;
		PayeeName = payeeName;
		PayeePurse = payeePurse;
		PaymentSum = paymentSum;
	}

	public int getPaymentBillId()
	{
		return PaymentBillId;
	}

	public String getPaymentSystem()
	{
		return PaymentSystem;
	}

	public DateTime getBillRegistrationTime()
	{
		return BillRegistrationTime;
	}

	public DateTime getBillLifeTime()
	{
		return BillLifeTime;
	}

	public String getPayerPhone()
	{
		return PayerPhone;
	}

	public String getPayerName()
	{
		return PayerName;
	}

	public String getPayeeName()
	{
		return PayeeName;
	}

	public String getPayeePurse()
	{
		return PayeePurse;
	}

	public double getPaymentSum()
	{
		return PaymentSum;
	}

	public String getBillComment()
	{
		return BillComment;
	}
}
