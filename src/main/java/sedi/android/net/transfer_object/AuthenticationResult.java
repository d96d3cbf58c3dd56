/*
 * Enumerates the three outcomes a login lookup can report, carried in MobileAuthenticationInfo.
 */
package sedi.android.net.transfer_object;

public enum AuthenticationResult {
	UserFoundOnServer,
	UserFoundOnOtherServer,
	UserNotFound;
}
