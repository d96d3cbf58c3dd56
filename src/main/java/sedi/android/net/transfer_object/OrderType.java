/*
 * Tells rush orders from preliminary ones, with Unknown for neither.
 */
package sedi.android.net.transfer_object;

public enum OrderType {
	Unknown,

	Rush,

	Preliminary
}
