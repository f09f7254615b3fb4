/*
 * Pairs a type with an untyped value; the constructor sets both and nothing changes them. Readers
 * switch on getType before casting getValue.
 */
package pt.ixvilix.amate.utils;

/**
 * One progress report of a loading task: a LOADING count or byte sum, or an EXCEPTION error code.
 */
public class ProgressUpdate {

	public static enum ProgressUpdateType {LOADING, EXCEPTION};

	private ProgressUpdateType type;
	private Object value;

	public ProgressUpdate(ProgressUpdateType type, Object value) {
		this.type = type;
		this.value = value;
	}

	public ProgressUpdateType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
