/*
 * Records what changed an order's cost: nothing, the driver or the taximeter.
 */
package sedi.android.net.transfer_object;

public enum ReasonChangeCost {
	None,
	Driver,
	Taximeter
}
