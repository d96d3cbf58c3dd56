/*
 * One message of the remote-call protocol, used both for a request and for its reply. A request
 * names a command, carries named parameters and may carry a CommandId. A reply carries that
 * CommandId with Result and an Exception string, and has IsResult set.
 */
package sedi.android.net.remote_command;

public class RemoteCommand {
    public int CountParameters;
    public String CommandId;
    public String Command;
    public RemoteParameter[] Parameters;
    public String Exception;
    public Object Result;
    public boolean IsResult;

    public RemoteCommand() {
    }

    public RemoteCommand(RemoteCommands command, RemoteParameter[] parameters) {
        this(command, parameters, null);
    }

    public RemoteCommand(RemoteCommands command, RemoteParameter[] parameters, String commandId) {
        // parameters must not be null; the varargs helpers pass an empty array when none are
        // given, which gives CountParameters 0.
        CountParameters = parameters.length;
        Command = command.toString();
        Parameters = parameters;
        this.CommandId = commandId;
    }

    public RemoteCommand(String commandId, Object result, String exception) {
        this.CommandId = commandId;
        Result = result;
        Exception = exception;
        IsResult = true;
    }

    /**
     * Takes the first parameter whose name matches ignoring case and converts it to paramClass. A
     * missing parameter or a null value becomes 0 for int, false for boolean, 0.0 for double, or
     * null otherwise. For example, asking for an absent "OrderId" as int.class returns 0.
     */
    public Object GetParameter(String paramName, Class<?> paramClass) throws Exception {
        Object paramValue = null;
        for (int i = 0; i < Parameters.length; i++) {
            if (Parameters[i].Name.toLowerCase().equals(paramName.toLowerCase())) {
                paramValue = Parameters[i].GetValue(paramClass);
                break;
            }
        }
        if (paramValue == null) {
            if (paramClass == Integer.class || paramClass == int.class)
                paramValue = 0;
            else if (paramClass == Boolean.class || paramClass == boolean.class)
                paramValue = false;
            else if (paramClass == Double.class || paramClass == double.class)
                paramValue = (double) 0;
            else
                paramValue = null;
        }
        return paramValue;
    }


    public Object GetResult(Class<?> paramClass) {
        // Result may still be in encoded form; the helper converts it to paramClass.
        return RemoteCommandHelper.DeserializeResult(Result, paramClass);
    }
}
