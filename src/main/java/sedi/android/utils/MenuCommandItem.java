package sedi.android.utils;

/**
 * Pairs a display name with an action. Run executes the action on the caller's thread.
 */
public class MenuCommandItem {
	private String m_commandName;
	private Runnable m_command;

	public MenuCommandItem(String commandName, Runnable command) {
		m_commandName = commandName;
		m_command = command;
	}

	public String GetCommandName() {
		return m_commandName;
	}

	public void Run() {
		m_command.run();
	}
}
