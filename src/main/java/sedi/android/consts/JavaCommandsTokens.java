package sedi.android.consts;

/**
 * Внутренние команды
 *
 */
public class JavaCommandsTokens 
{
	/**
	 * A change in spelling or case makes these into different tokens.
	 */
	public static final String Ok = "ok";
	/**
	 * команда Регистрация
	 */
	public static final String Registration = "registration";
	
	public static final String Driver = "driver";
	/**
	 * Команда Авторизация с ошибкой
	 */
	public static final String AuthenticationFail = "authenticationfail";
	/**
	 * Команда "фаел"
	 */
	public static final String Fail = "fail";
	

	public static final String Car = "car";
	
	/**
	 * Вы выполняете заказ
	 */
	public static final String YouAreExecutingAnOrder = "youareexecutinganorder";
	
}
