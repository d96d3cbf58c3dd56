/*
 * Read-only pair of a command name and its byte payload. There are no setters, but the array is
 * stored and returned as given, so changes made through it are shared.
 */
package sedi.android.net;

/**
 * Объект данных для передачи команды
 */
public class QueueCommandInfo {
    private String commandName;
    private byte[] commandData;

    public QueueCommandInfo(String commandName, byte[] commandData) {
        this.commandName = commandName;
        this.commandData = commandData;
    }

    public String getCommandName() {
        return this.commandName;
    }

    public byte[] getCommandData() {
        return this.commandData;
    }

}
