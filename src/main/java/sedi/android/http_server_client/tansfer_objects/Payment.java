/*
 * Holds one payment entry mapped from server JSON by SerializedName keys, with amounts and the
 * prior balance as doubles. The stored date string stays in web format, and getDate parses and
 * reformats it on each read.
 */
package sedi.android.http_server_client.tansfer_objects;

import com.google.gson.annotations.SerializedName;

import sedi.android.utils.DateHelper;

public class Payment {

	@SerializedName("Date")
	private String mDate;
	@SerializedName("Type")
	private NameId mType;
	@SerializedName("Sum")
	private double mSum;
	@SerializedName("Desc")
	private String mDesc;
	/**
	 * The balance before this payment, so the balance after it is this value plus mSum when sums
	 * carry their own sign.
	 */
	@SerializedName("BalanceBefore")
	private double mBalanceBefore;
	@SerializedName("Contractor")
	private String mContractor;
	@SerializedName("Comment")
	private String mComment;
	
	public String getDate() {
		return DateHelper.getFromWeb(mDate).toString("dd.MM.yyyy HH:mm");
	}
	
	/**
	 * Expects the same web-format string the server sends, because getDate parses it with
	 * DateHelper.
	 */
	public void setDate(String mDate) {
		this.mDate = mDate;
	}
	
	/**
	 * Exposes only the type's name and needs mType to be non-null.
	 */
	public String getType() {
		return mType.getName();
	}
	
	public void setType(NameId mType) {
		this.mType = mType;
	}
	
	public double getSum() {
		return mSum;
	}
	
	public void setSum(double mSum) {
		this.mSum = mSum;
	}
	
	public double getBalanceBefore() {
		return mBalanceBefore;
	}
	
	public void setBalanceBefore(double mBalanceBefore) {
		this.mBalanceBefore = mBalanceBefore;
	}
	
	public String getContractor() {
		return mContractor;
	}
	
	public void setContractor(String mContractor) {
		this.mContractor = mContractor;
	}
	
	public String getComment() {
		return mComment;
	}
	
	public void setComment(String mComment) {
		this.mComment = mComment;
	}
}
