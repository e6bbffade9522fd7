/*
 * Shared surface for client and server connections; clients ignore the socket id.
 */
package br.com.galvevan.network;

import org.java_websocket.WebSocket;

public interface Connection {

	void close(int code);

	Type getType();

	WebSocket getSocket(int id);

	boolean isConnected(int id);

	void reconnect();

	enum Type {
		SERVER,
		CLIENT
	}
}
