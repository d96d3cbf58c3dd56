/*
 * Event carrying a message and a title; the one-argument constructor sets the title to an empty
 * string rather than null.
 */
package sedi.android.otto.Events;

public class ServerInformationEvent {

    private String mMessage;
    private String mTitle;
    public ServerInformationEvent(String message) {
        mMessage = message;
        mTitle = "";
    }

	public ServerInformationEvent(String message, String title) {
		mMessage = message;
		mTitle = title;
	}

	public String getMessage() {
        return mMessage;
    }

	public String getTitle() {
		return mTitle;
	}

}
