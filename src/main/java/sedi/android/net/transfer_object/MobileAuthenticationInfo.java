/*
 * Holds the reply to a login lookup: its outcome, a message and an array of server names, all
 * exposed through plain getters.
 */
package sedi.android.net.transfer_object;

public class MobileAuthenticationInfo{
    public String[] ServerName;
    public AuthenticationResult Result;
    public String Message;

    public AuthenticationResult getResult() {
        return Result;
    }
    public String[] getServerName() {
        return ServerName;
    }

    public String getMessage() {
        return Message;
    }

}
