/*
 * Field-only record of one order's taximeter state: order id, start time, tariff, districts,
 * special services, three flags, last client status and a raw track byte array.
 */
package sedi.android.save_data_helpers;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.taximeter.MobileSpecialService;

public class TaximeterData {
	public int OrderId;
	public long StartTime;
	public String Tariff;
	public DistrictM[] Districts;
	public MobileSpecialService[] SpecialService;
	public boolean Rent;
	public boolean WaitingEventWorking;
	public boolean Stopped;
	public ClientStatus LastStatus;
	public byte[] Track;
}
