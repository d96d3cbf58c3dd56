/*
 * Plain holder for a login and password, with getters returning the public fields.
 */
package sedi.android.net.remote_command;

public class YandexAuthorizationDriverData {

    public String getLogin() {
        return Login;
    }

    public String getPassword() {
        return Password;
    }

    public String Login;
    public String Password;
}
