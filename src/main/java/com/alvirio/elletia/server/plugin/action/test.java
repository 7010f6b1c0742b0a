/*
 * Declares an empty public class with no fields or methods.
 */
package com.alvirio.elletia.server.plugin.action;

public class test {

}
