package br.com.galvevan.network;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * This implements the server for {@link AbstractClient}s. It accepts a client whose registry equals
 * its own, then hands its packets to the {@link SocketListener}. Each peer socket gets an id.
 */
public class Server extends WebSocketServer implements Connection {
	/**
	 * Represents the connection packet registry
	 */
	private final PacketRegistry registry;

	/**
	 * Represents the listener of the peers
	 */
	private final SocketListener listener;

	/**
	 * Represents the open peer sockets by their ids
	 */
	private final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<>();

	/**
	 * Represents the ids of the peers whose registry was accepted
	 */
	private final Set<Integer> validated = ConcurrentHashMap.newKeySet();

	/**
	 * Represents the id the next peer socket gets
	 */
	private final AtomicInteger nextId = new AtomicInteger();

	/**
	 * This is the default constructor
	 *
	 * @param address  the address to listen on
	 * @param registry the packet registry for this connection
	 * @param listener the listener of the peers
	 */
	public Server(InetSocketAddress address, PacketRegistry registry, SocketListener listener) {
		super(address);

		this.registry = registry;
		this.listener = listener;

		// The clients' registries hold the accepted packet's factory too.
		registry.register(PacketRegistryAcceptedPacket.FACTORY);
	}

	@Override
	public void onOpen(WebSocket socket, ClientHandshake handshake) {
		int id = nextId.getAndIncrement();

		socket.setAttachment(id);
		sockets.put(id, socket);
		listener.onConnect(this, id, socket);
	}

	@Override
	public void onClose(WebSocket socket, int code, String reason, boolean remote) {
		int id = socket.getAttachment();

		sockets.remove(id);
		validated.remove(id);
		listener.onClose(this, id, code, reason);
	}

	@Override
	public void onError(WebSocket socket, Exception e) {
		Integer id = socket == null ? null : socket.getAttachment();

		listener.onError(this, id == null ? -1 : id, e);
	}

	/**
	 * Text frames are ignored. Only binary frames carry packets.
	 */
	@Override
	public void onMessage(WebSocket socket, String s) {

	}

	/**
	 * A peer's first message is its registry, then each is a packet whose non-null answer is sent back.
	 */
	@Override
	public void onMessage(WebSocket socket, ByteBuffer bytes) {
		int id = socket.getAttachment();

		if (validated.contains(id)) {
			Object answer = listener.onPacket(this, id, registry.readPacket(bytes.array()));

			if (answer != null)
				socket.send(registry.writePacket(answer));
		} else if (PacketRegistryValidationPacket.FACTORY.deserialize(bytes.array()).registry.equals(registry)) {
			validated.add(id);
			socket.send(registry.writePacket(new PacketRegistryAcceptedPacket()));
		} else
			socket.close(CloseFrame.REFUSE, "Packet registry differs");
	}

	@Override
	public void onStart() {

	}

	@Override
	public void close(int code) {
		for (WebSocket socket : sockets.values())
			socket.close(code);
	}

	@Override
	public Type getType() {
		return Type.SERVER;
	}

	@Override
	public WebSocket getSocket(int id) {
		return sockets.get(id);
	}

	@Override
	public boolean isConnected(int id) {
		WebSocket socket = sockets.get(id);

		return socket != null && socket.isOpen();
	}

	/**
	 * A server dials nothing, so it can't reconnect.
	 */
	@Override
	public void reconnect() {
		throw new UnsupportedOperationException("A server does not reconnect");
	}
}
