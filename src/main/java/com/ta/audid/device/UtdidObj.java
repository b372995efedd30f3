/*
 * Holds the result filled in by AppUtdidDecoder. isValid starts false, so timestamp and version
 * mean something only once it is set to true.
 */
package com.ta.audid.device;

public class UtdidObj {
	private boolean isValid = false;

	private long timestamp;

	private int version;

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getVersion() {
		return version;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
