/*
 * Lets listeners override only the events they need: close, connect and error do nothing by
 * default, while onPacket stays abstract.
 */
package br.com.galvevan.network;

import org.java_websocket.WebSocket;

public abstract class SocketListenerAdapter implements SocketListener {
	@Override
	public void onClose(Connection instance, int id, int code, String reason) {

	}

	@Override
	public void onConnect(Connection instance, int id, WebSocket socket) {

	}

	@Override
	public void onError(Connection instance, int id, Exception e) {

	}

	@Override
	public abstract Object onPacket(Connection instance, int id, Object packet);
}
