package sedi.android.http_server_client.tansfer_objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * A payment system the balance can be topped up through, filled by Gson from get_paymentsystems.
 * Employee is the fee as a fraction (0.02 = 2%).
 */
public class PaymentSystem {

	@SerializedName("PaymentSystem")
	private NameId mPaymentSystem;
	@SerializedName("Employee")
	private double mEmployee;
	@SerializedName("Enabled")
	private boolean mEnabled;

	public NameId getPaymentSystem() {
		return mPaymentSystem;
	}

	public double getEmployee() {
		return mEmployee;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Like Bills.getFormattedName: a string resource named after the system ID if there is one,
	 * else the name the server sent.
	 */
	public String getFormattedName(Context context) {
		int id = context.getResources().getIdentifier(getPaymentSystem().getID(), "string", context.getPackageName());
		return id > 0 ? context.getString(id) : getPaymentSystem().getName();
	}
}
