package com.alvirio.elletia.listpage.db;

/**
 * Checked exception with no message or cause, declared by the container's setup and connection
 * methods.
 */
public class DBInitException extends Exception {

	public DBInitException() {
		super();
	}

}
