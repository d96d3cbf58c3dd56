/*
 * Carries a received command: its name, its string parameters and a binary payload, all stored as
 * given. isCommand compares names ignoring case, so "PING" matches "ping", and it throws
 * NullPointerException when the stored name is null.
 */
package sedi.android.net;

/**
 * Структура данных для выполнения серверной команды
 */
public class ServerCommandData {
    private String commandName;
    private String[] params;
    private byte[] binaryData;

    public ServerCommandData(String commandName, String[] params,
            byte[] binaryData) {
        this.commandName = commandName;
        this.params = params;
        this.binaryData = binaryData;
    }

    public String getCommandName() {
        return this.commandName;
    }

    public byte[] getBinaryData() {
        return this.binaryData;
    }

    public String[] getParams() {
        return this.params;
    }

    public boolean isCommand(String commandName) {
        return this.commandName.equalsIgnoreCase(commandName);
    }
}
