package sedi.android.net.transfer_object;

/**
 * Quality of a GPS fix sent with each position: good, doubtful or no usable fix.
 */
public enum GPSStatus {
    OK,
    Warning,
    BadFix
}
