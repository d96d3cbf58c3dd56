package sedi.android.utils;

import java.util.Vector;

/**
 * Process-wide singleton that keeps log lines in insertion order. Every add or clear notifies all
 * registered listeners synchronously on the calling thread.
 */
public class InformationLogger {
	private static InformationLogger instance;

	Vector<IInformationLoggerListner> listners = new Vector<IInformationLoggerListner>();

	private Vector<String> messages = new Vector<String>();

	private InformationLogger() {
	}

	public void cleanLogs() {
		messages.clear();
		updateListners();
	}

	public void addLogMessage(String message) {
		messages.add(message);
		updateListners();
	}

	public String getFullLogMessagesText() {
		String res = "";
		for (String message : messages) {
			// Every message, including the last, ends with a newline. An empty log gives "".
			res += message + "\n";
		}
		return res;
	}

	public static synchronized InformationLogger getInstance() {
		if (instance == null)
			instance = new InformationLogger();

		return instance;
	}

	public synchronized void addListner(IInformationLoggerListner listner) {
		// Duplicates are ignored, so each listener is notified once per change.
		if (!listners.contains(listner))
			listners.add(listner);
	}

	public synchronized void removeListner(IInformationLoggerListner listner) {
		if (listners.contains(listner))
			listners.remove(listner);
	}

	private void updateListners() {
		for (IInformationLoggerListner listner : listners)
			listner.updateMessageLog();
	}
}
