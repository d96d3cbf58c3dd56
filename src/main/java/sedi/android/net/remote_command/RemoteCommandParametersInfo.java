package sedi.android.net.remote_command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Wire names of a ServerService method's parameters, in the order of the parameters.
 * RemoteCommandReceiver reads it at run time to take each argument from the command by name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemoteCommandParametersInfo {
    String[] parameters() default {};
}
