package sedi.android.taximeter.enums;

/**
 * Driver status of a track point. The order gives the byte codes TaximeterTrackItem stores:
 * None 0, InWay 1, NearCustomer 2, Work 3, WaitNextOrder 4.
 */
public enum TrackDriverStatus
{
    None,
    InWay,//к клиенту
    NearCustomer,//ожидание клиента
    Work,//клиент в машине
    WaitNextOrder
}
