/*
 * Carries one named argument value; GetValue deserializes the stored value into the requested type
 * and returns null for a null value.
 */
package sedi.android.net.remote_command;

public class RemoteParameter {
    public String Name;
    public Object Value;

    public RemoteParameter() {

    }

    public RemoteParameter(String name, Object value) {
        this.Name = name;
        this.Value = value;
    }

    public Object GetValue(Class<?> type) {
        return Value == null ? null : RemoteCommandHelper.DeserializeResult(Value, type);
    }
}
