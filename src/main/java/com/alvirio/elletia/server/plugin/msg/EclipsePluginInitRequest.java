/*
 * Declares a Message subclass that adds no members, so it behaves exactly like Message.
 */
package com.alvirio.elletia.server.plugin.msg;

public class EclipsePluginInitRequest extends Message {

}
