/*
 * Signals that the pooled connections could not all be opened.
 */
package com.alvirio.elletia.popup.db;

public class DBInitException extends Exception {
	public DBInitException(){
		super();
	}
}
