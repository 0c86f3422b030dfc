package com.zalberio.mapxtreme;

/**
 * Exception thrown when a map request cannot be handled.
 */
public class MapRequestException extends RuntimeException {
	
	/**
	 * Creates a new instance of MapRequestException
	 */
	public MapRequestException() {
		// Unchecked, so handlers can throw it without declaring it; doPost lets it reach the
		// container.
		super();
	}
	
	/**
	 * Creates a new instance of MapRequestException
	 * @param message   the detail message to be associated with the MapRequestException
	 */
	public MapRequestException(String message) {
		super(message);
	}
	
}
