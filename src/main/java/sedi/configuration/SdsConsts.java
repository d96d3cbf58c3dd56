/*
 * Named sentinel constants: an empty string and the integer -1.
 */
package sedi.configuration;

public final class SdsConsts {
	public static final String NoStr = "";
	public static final int NoId = -1;
}
