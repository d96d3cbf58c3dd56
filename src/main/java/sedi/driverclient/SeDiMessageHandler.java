/*
 * Routes messages posted to one Android Handler to SeDiDriverClient.Instance by their message
 * code, and fans "ISDA" server commands out to registered CommandReceivers. The constructor
 * registers SeDiDriverClient.Instance as the first receiver and then creates the Handler. The
 * no-argument Handler binds to the constructing thread's Looper, so this class must be built on a
 * thread that has one. Messages reach it through getHandler().
 */
package sedi.driverclient;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import sedi.android.net.MessageObject;
import sedi.android.ui.CommandReceiver;
import sedi.android.ui.ToastHelper;

public class SeDiMessageHandler {
	private Handler messageHandler;
	/**
	 * Not synchronized. Change it only on the handler's thread; commands are handed on from a
	 * copy, so a receiver may remove itself inside onCommandReceived.
	 */
	private List<CommandReceiver> receivers = new ArrayList<CommandReceiver>();

	public SeDiMessageHandler(){
		addReceiver(SeDiDriverClient.Instance);
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only MessageObject payloads are read; the first matching code is handled and
				// returns, and unknown codes fall through silently. A bad cast or a missing
				// argument is caught and reported with a toast.
				if (msg.obj!=null && msg.obj instanceof MessageObject){
					try{
						MessageObject messageObj = (MessageObject)msg.obj;
						if (messageObj.isMessage("NAT")){ SeDiDriverClient.Instance.showSmsAuthDialog(); return;}
						if (messageObj.isMessage("IL")){ SeDiDriverClient.Instance.showLoginForm(); return;}
						if (messageObj.isMessage("IC")){
							SeDiDriverClient.Instance.informClear((Integer)messageObj.getArguments()[0]); return;
						}
						if (messageObj.isMessage("OC")){
							SeDiDriverClient.Instance.onServerConnected(); return;
						}
						if (messageObj.isMessage("OD")){
							SeDiDriverClient.Instance.onServerDisconnected(); return;
						}
						if (messageObj.isMessage("IM")){
							SeDiDriverClient.Instance.informMessage((String)messageObj.getArguments()[0]); return;
						}
						if (messageObj.isMessage("ISD")){
							// ISD payloads that are not a Vector are dropped without notice, and
							// the same holds for ISC below.
							if (messageObj.getArguments()[0] instanceof Vector)
								SeDiDriverClient.Instance.onDriversReceived((Vector)messageObj.getArguments()[0], true);
							return;
						}
						if (messageObj.isMessage("ISC")){
							if (messageObj.getArguments()[0] instanceof Vector)
								SeDiDriverClient.Instance.onCarsReceived((Vector)messageObj.getArguments()[0], true);
							return;
						}
						if (messageObj.isMessage("ISDA")){
							// The arguments are the command name, a String[] and a byte[]; every
							// receiver whose canHandleCommand accepts the name gets the command,
							// and an exception in one receiver skips the receivers after it.
							for (CommandReceiver receiver : new ArrayList<CommandReceiver>(receivers)) {
								if (receiver != null)
									if (receiver.canHandleCommand((String)messageObj.getArguments()[0])){
										receiver.onCommandReceived(
											(String)messageObj.getArguments()[0],
											(String[]) messageObj.getArguments()[1],
											(byte[])messageObj.getArguments()[2]);
									}//end if receiver
								}//end for
							return;
						}//end server command
						if (messageObj.isMessage("IANIM")){
							SeDiDriverClient.Instance.updateGpsConnImages(); return;
						}
						if (messageObj.isMessage("ICERR")){
							SeDiDriverClient.Instance.onConnectionError(); return;
						}
					}catch(Exception ex){
						ToastHelper.showError(268, ex);
					}
				}
			}
		};
	}
	
	public Handler getHandler(){
		return messageHandler;
	}

	/**
	 * Null is ignored and duplicates are kept, so a receiver added twice gets each command twice.
	 */
	public void addReceiver(CommandReceiver recevier){
		if (recevier!=null) receivers.add(recevier);
	}
	
	/**
	 * List.remove drops only the first matching occurrence, so a receiver added twice stays
	 * registered once.
	 */
	public void removeReceiver(CommandReceiver recevier){
		if (recevier != null) receivers.remove(recevier);
	}
}
