/*
 * Callback notified when the taximeter cost changes.
 */
package sedi.android.taximeter;

public interface TaximeterChangesListener 
{
	void OnTaximeterCostChanged();
}
