/*
 * Callbacks for connection events, each given the Connection and socket id; onPacket also returns
 * an Object.
 */
package br.com.galvevan.network;

import org.java_websocket.WebSocket;

public interface SocketListener {

	void onClose(Connection instance, int id, int code, String reason);

	void onConnect(Connection instance, int id, WebSocket socket);

	void onError(Connection instance, int id, Exception e);

	Object onPacket(Connection instance, int id, Object packet);
}
