/*
 * Encodes a command as a binary frame of length-prefixed fields. Callers set a name, add string
 * arguments and binary blobs, then call buildCommand, which writes through a DataOutputStream into
 * one shared ByteArrayOutputStream. The buffer and both parameter lists persist across builds, so
 * clean must run between commands. Otherwise the next frame is appended after the previous bytes
 * and the earlier parameters are written again.
 */
package sedi.android.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import sedi.android.ui.ToastHelper;

/**
 * Созутель серверной команды
 */
public class ServerCommandBuilder {
    /**
     * Starts as null, so setCommandName must run before buildCommand; without it the length check
     * throws NullPointerException.
     */
    private String commandName;
    private Vector<KeyValuePair> commandParams = new Vector<KeyValuePair>();
    /**
     * Written after all string arguments, whatever order the add calls came in.
     */
    private Vector<KeyValuePair> binaryParams = new Vector<KeyValuePair>();
    /**
     * Every write lands in this buffer; ints go through dataStream as four big-endian bytes.
     */
    private ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
    private DataOutputStream dataStream = new DataOutputStream(this.arrayStream);

    public ServerCommandBuilder() {
    }

    /**
     * Установить имя команды
     *
     * @param commandName
     */
    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    /**
     * Добавить параметр в виде бинарных данных
     *
     * @param paramName
     * @param paramData
     */
    public void addBinaryData(String paramName, byte[] paramData) {
        this.binaryParams.addElement(new KeyValuePair(paramName, paramData));
    }

    /**
     * Добавить аргумент команды
     *
     * @param paramName
     * @param paramData
     */
    public void addArgument(String paramName, String paramData) {
        this.commandParams.addElement(new KeyValuePair(paramName, paramData));
    }

    /**
     * Записать параметры из строки в поток в UTF-8
     *
     * @param data
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private void writeData(String data) throws UnsupportedEncodingException, IOException {
        // The length prefix counts UTF-8 bytes, not characters: "é" gets prefix 2. A null string
        // throws NullPointerException, which buildCommand's catches do not handle.
        byte[] dataBytes = data.getBytes("UTF-8");
        this.writeData(dataBytes);
    }

    /**
     * Записать параметры из массива байтов в поток
     *
     * @param dataBytes
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private void writeData(byte[] dataBytes) throws UnsupportedEncodingException, IOException {
        // An empty array writes only the prefix 0.
        this.dataStream.writeInt(dataBytes.length);
        this.dataStream.write(dataBytes);
    }

    /**
     * Взведение комманды в исходное состояние
     */
    public void clean() {
        this.commandParams.removeAllElements();
        this.binaryParams.removeAllElements();
        this.commandName = "";
        // Discards the bytes of any earlier build. The name is set to "", so building again before
        // setCommandName throws.
        this.arrayStream.reset();
    }

    /**
     * Построение серверной команды
     *
     * @return
     * @throws Exception
     */
    public byte[] buildCommand() throws Exception {
        // Checked before anything is written, so a refused build leaves the buffer unchanged.
        if (this.commandName.length() == 0)
            throw new Exception("ServerCommandBuilderCommand.buildCommand(),command name is empty");
        // The count covers the name plus the string arguments; binary blobs follow the counted
        // fields. Example: name "Ping", one argument "ab" and no blobs give 18 bytes: 2, 4,
        // "Ping", 2, "ab".
        int count = this.commandParams.size() + 1;
        this.dataStream.writeInt(count);
        try {
            this.writeData(this.commandName);
            for (int i = 0; i < this.commandParams.size(); i++) {
                String paramData = this.commandParams.elementAt(i).getStringValue();
                this.writeData(paramData);
            }
            for (int i = 0; i < this.binaryParams.size(); i++) {
                byte[] paramBytes = this.binaryParams.elementAt(i).getBytesValue();
                this.writeData(paramBytes);
            }
            // Returns every byte buffered so far, including earlier builds if clean was skipped.
            return this.arrayStream.toByteArray();
        } catch (UnsupportedEncodingException ex) {
            ToastHelper.showError(38, ex);
        } catch (IOException ex) {
            ToastHelper.showError(39, ex);
        }
        // Reached only after an encoding or I/O error has been shown, so callers must check for
        // null.
        return null;
    }
}
