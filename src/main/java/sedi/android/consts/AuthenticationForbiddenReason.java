/*
 * Reasons for refusing authentication; each is a separate bit, so several can be combined in one
 * int and tested with CheckFlag.
 */
package sedi.android.consts;

public class AuthenticationForbiddenReason {

	public static final int NameIsEmpty = 1;
	public static final int NickIsEmpty = 2;
	public static final int PhoneIsEmpty = 4;
	public static final int CarPropertiesNotSpecified = 8;
	public static final int DeniedByAdmin = 16;
	public static final int RoleFailure = 32;

	/**
	 * True only when every bit of flag is set in flags, e.g. flags 12 holds 8 and 4, so flag 8
	 * gives true and flag 2 false.
	 */
	public static final boolean CheckFlag(int flags, int flag)
	{
		return (flags & flag) == flag;
	}
}
