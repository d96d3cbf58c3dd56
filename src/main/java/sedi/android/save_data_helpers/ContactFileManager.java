/*
 * Stores each messaging contact as its own binary file, named by contact id with a .contact2
 * suffix, in a Contacts folder under app files. AddContact writes the contact's full bytes.
 * AddMessageToContact and MarkMessageAsRead change such a file in place by appending a
 * length-prefixed message or by rewriting header fields and one status byte. GetAllContacts and
 * GetContact rebuild Contact objects from these files. Every method catches its exceptions and
 * reports them through ToastHelper instead of throwing.
 */
package sedi.android.save_data_helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import sedi.android.messaging.Contact;
import sedi.android.messaging.MessageInfo;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;

public class ContactFileManager {
	private static final String FileFormat = ".contact2";
	private static final String DirectoryName = "Contacts";

	private static String GetPathDir() {
		return SeDiDriverClient.Instance.getFilesDir() + "/" + DirectoryName + "/";
	}

	public static void AddContact(Contact contact) {
		try {

			File fileDir = new File(GetPathDir());
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			// FileOutputStream truncates an existing file, so any earlier file for this id is
			// replaced by contact.GetBytes.
			File fileToSave = new File(GetPathDir() + "/" + Integer.toString(contact.GetId()) + FileFormat);

			FileOutputStream fos = new FileOutputStream(fileToSave);

			try {
				fos.write(contact.GetBytes());
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			ToastHelper.showError(81, ex);
		}
	}

	public static void AddMessageToContact(Contact contact, MessageInfo messageInfo) {
		try {

			File fileDir = new File(GetPathDir());
			// Does nothing when the folder or the contact file is missing, so AddContact must have
			// run for this id.
			if (fileDir.exists()) {

				File fileToSave = new File(GetPathDir() + "/" + Integer.toString(contact.GetId()) + FileFormat);

				if (fileToSave.exists()) {

					RandomAccessFile raf = new RandomAccessFile(fileToSave, "rw");

					FileChannel fc = raf.getChannel();
					// Appends at the end of the file: a length prefix from BinaryConverter, then
					// the message bytes.
					fc.position(fc.size());

					byte[] message = messageInfo.GetBytes();

					fc.write(ByteBuffer.wrap(BinaryConverter.ToBinary(message.length)));
					fc.write(ByteBuffer.wrap(message));

					// header: message count at offset 4, new-message flag at offset 8
					fc.position(4L);
					// The header gets whatever the contact reports at this moment, so the contact
					// object is expected to include the new message already.
					fc.write(ByteBuffer.wrap(BinaryConverter.ToBinary(contact.GetMessageCount())));

					fc.position(8L);
					fc.write(ByteBuffer.wrap(BinaryConverter.ToBinary(contact.HasNewMessage())));

					fc.close();
					raf.close();
				}
			}
		} catch (Exception ex) {
			ToastHelper.showError(82, ex);
		}
	}

	public static void MarkMessageAsRead(Contact contact, MessageInfo messageInfo) {
		try {

			File fileDir = new File(GetPathDir());
			if (fileDir.exists()) {
				File fileToSave = new File(GetPathDir() + "/" + Integer.toString(contact.GetId()) + FileFormat);

				if (fileToSave.exists()) {
					int position = contact.GetOffsetBytesFromMessage(messageInfo);
					// -1 means the contact has no offset for this message, and the file is left
					// untouched.
					if (position != -1) {

						RandomAccessFile raf = new RandomAccessFile(fileToSave, "rw");

						FileChannel fc = raf.getChannel();
						fc.position(8L);
						fc.write(ByteBuffer.wrap(BinaryConverter.ToBinary(contact.HasNewMessage())));

						// Writes a single byte 1 at the message start plus its status offset; for
						// example, offset 120 and status offset 5 set byte 125.
						fc.position(position + messageInfo.GetStatusOffset());
						fc.write(ByteBuffer.wrap(new byte[] { (byte) (true ? 1 : 0) }));

						fc.close();
						raf.close();
					}
				}
			}
		} catch (Exception ex) {
			ToastHelper.showError(85, ex);
		}
	}

	public static void RemoveContact(Contact contact) {
		try {

			File fileDir = new File(GetPathDir());
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			File fileToSave = new File(GetPathDir() + "/" + Integer.toString(contact.GetId()) + FileFormat);

			// A missing file is not an error, and the folder is created even though only a removal
			// was asked for.
			if (fileToSave.exists()) {
				fileToSave.delete();
			}
		} catch (Exception ex) {
			ToastHelper.showError(86, ex);
		}
	}

	/**
	 * readFromStream selects the stream constructor of Contact. Otherwise the whole file is read
	 * into a buffer first. Any exception returns an empty array, which discards contacts already
	 * read.
	 */
	public static Contact[] GetAllContacts(boolean readFromStream) {
		try {

			Contact[] contacts = null;

			File fileDir = new File(GetPathDir());
			if (!fileDir.exists()) {
				contacts = new Contact[0];
			} else {
				QueryList<Contact> contactAll = new QueryList<Contact>();

				FileInputStream fis;
				File[] files = fileDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						// The suffix test ignores case, so a file ending in .CONTACT2 is read too.
						return filename.toLowerCase().endsWith(FileFormat);
					}
				});

				for (File file : files) {
					fis = new FileInputStream(file);
					try {
						if (readFromStream) {
							contactAll.add(new Contact(fis));
						} else {
							byte[] buf = new byte[(int) file.length()];
							fis.read(buf);

							contactAll.add(new Contact(buf));
						}
					} finally {
						fis.close();
					}
				}

				contacts = contactAll.toArray(new Contact[0]);
			}

			return contacts;

		} catch (Exception ex) {
			ToastHelper.showError(83, ex);
		}
		return new Contact[0];
	}

	public static Contact GetContact(int id) {
		try {

			Contact contact = null;

			File fileDir = new File(GetPathDir());

			if (fileDir.exists()) {
				// Always uses the buffer constructor; returns null when the folder or file is
				// missing or reading fails.
				File file = new File(GetPathDir() + "/" + Integer.toString(id) + FileFormat);

				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);

					byte[] buf = new byte[(int) file.length()];
					try {
						fis.read(buf);
					} finally {
						fis.close();
					}
					contact = new Contact(buf);
				}
			}

			return contact;

		} catch (Exception ex) {
			ToastHelper.showError(84, ex);
		}

		return null;
	}
}
