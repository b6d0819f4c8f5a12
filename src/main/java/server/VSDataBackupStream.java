/*
 * Writes backup data into a new KVSet; both extra methods pass key and value straight to write.
 */
package server;

public class VSDataBackupStream extends VSDataOutputStream {
	public VSDataBackupStream() {
		super(new KVSet());
	}

	public void writeFingerPrint(String sKey, String sValue) {
		write(sKey, sValue);
	}

	public void writeEncrypted
(String sKey, String sValue) {
		write(sKey, sValue);
	}
}
