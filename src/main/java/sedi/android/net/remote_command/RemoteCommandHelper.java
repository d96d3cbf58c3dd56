/*
 * Serializes RemoteCommand requests and replies to bytes with TinyFormatter and reads them back.
 * GetRemoteCommand builds requests, with or without a CommandId, and GetRemoteCommandResult builds
 * replies. GetCommand parses incoming bytes, and DeserializeResult turns a reply's still-encoded
 * Result into the requested type.
 */
package sedi.android.net.remote_command;

import sedi.tinytinarytormatter.BinaryArray;
import sedi.tinytinarytormatter.BinaryObject;
import sedi.tinytinarytormatter.TinyFormatter;

public class RemoteCommandHelper {
    public static byte[] GetRemoteCommand(RemoteCommands command,
            RemoteParameter... parameters) {
        RemoteCommand rc = new RemoteCommand(command, parameters);
        return TinyFormatter.Serialize(rc);
    }

    public static byte[] GetRemoteCommand(RemoteCommands command,
                                          String commandId, RemoteParameter... parameters) {
        RemoteCommand rc = new RemoteCommand(command, parameters, commandId);
        return TinyFormatter.Serialize(rc);
    }

    public static byte[] GetRemoteCommandResult(String commandId,
                                                Object argument, String exception) {
        RemoteCommand rc = new RemoteCommand(commandId, argument, exception);
        return TinyFormatter.Serialize(rc);
    }

    public static RemoteCommand GetCommand(byte[] command) {
        RemoteCommand cm = (RemoteCommand) TinyFormatter.Deserialize(command,
                RemoteCommand.class);
        return cm;
    }

    /**
     * Encoded arrays and objects are decoded into type. Otherwise an enum type is looked up by the
     * value's text, and anything else is returned unchanged. A null result throws
     * NullPointerException at getClass.
     */
    public static Object DeserializeResult(Object result, Class<?> type) {
        Object r = result;
        if (result.getClass() == BinaryArray.class) {
            r = TinyFormatter.Deserialize((BinaryArray) result, type);
        } else if (result.getClass() == BinaryObject.class) {
            r = TinyFormatter.Deserialize((BinaryObject) result, type);
        } else if (type.isEnum()) {
            r = TinyFormatter.GetEnumByName(type, result.toString());
        }
        return r;
    }
}
