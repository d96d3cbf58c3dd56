/*
 * Holds one bill as parsed from server JSON, with each field bound by its SerializedName key. Date
 * getters parse the stored web-format string through DateHelper on every call, and
 * getFormattedName prefers a localized string resource named after the service id.
 */
package sedi.android.http_server_client.tansfer_objects;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import sedi.android.utils.DateHelper;

public class Bills {

	@SerializedName("ID")
	private String mId;
	@SerializedName("Sum")
	private int mSum;
	@SerializedName("Date")
	private String mDate;
	@SerializedName("DateLife")
	private String mDateLife;
	@SerializedName("Payer")
	private Payer mPayer;
	@SerializedName("Status")
	private NameId mStatus;
	@SerializedName("Service")
	private NameId mService;
	@SerializedName("Payee")
	private NameId mPayee;
	@SerializedName("PayeePurse")
	private String mPayeePurse;
	@SerializedName("PayUrl")
	private String mPayUrl;
	@SerializedName("Comment")
	private String mComment;
	
	public String getId() {
		return mId;
	}

	public NameId getService() {
		return mService;
	}
	
	public NameId getStatus() {
		return mStatus;
	}
	
	/**
	 * The date is parsed again and formatted as day.month.year hour:minute on each call, and the
	 * raw string is never exposed.
	 */
	public String getDate() {
		return DateHelper.getFromWeb(mDate).toString("dd.MM.yyyy HH:mm");
	}
	
	public String getDateLife() {
		return DateHelper.getFromWeb(mDateLife).toString("dd.MM.yyyy HH:mm");
	}
	
	public int getSum() {
		return mSum;
	}
	
	public String getComment() {
		return mComment;
	}
	
	public NameId getPayee() {
		return mPayee;
	}
	
	public String getPayeePurse() {
		return mPayeePurse;
	}
	
	public String getPayUrl() {
		return mPayUrl;
	}
	
	public Payer getPayer() {
		return mPayer;
	}

	public String getFormattedName(Context context) {
		// getIdentifier returns 0 when no string resource has that name, so the server-supplied
		// name is used instead. The service must not be null.
		int id = context.getResources().getIdentifier(getService().getID(), "string",  context.getPackageName());
		return id > 0 ? context.getString(id) : getService().getName();
	}

	/**
	 * Returns the parsed DateTime for comparisons, where getDateLife returns only display text.
	 */
	public DateTime getDateLifeDate() {
		return DateHelper.getFromWeb(mDateLife);
	}
}
