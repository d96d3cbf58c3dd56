package sedi.android.otto.Events;

public class SendOldCommandEvent {

    private byte[] mCommand;

    /**
     * The array reference is kept as given, not copied.
     */
    public SendOldCommandEvent(byte[] command) {
        mCommand = command;
    }

    public byte[] getCommand() {
        return mCommand;
    }
}
