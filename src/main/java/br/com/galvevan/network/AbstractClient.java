package br.com.galvevan.network;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * This implements a simple client which has a PacketRegistry.
 * All you gonna do is extend this and override {@link #onPacket(Object)} to receive the packets.
 * Almost everything process in your PacketRegistry will be run in the {@link WebSocketClient}
 * thread so be cautious.
 */

public abstract class AbstractClient extends WebSocketClient implements Connection {
	/**
	 * Represents the connection packet registry
	 *
	 * @see #AbstractClient(URI, PacketRegistry)
	 */
	private final PacketRegistry registry;

	/**
	 * Represents if the closing of the connection was initiated
	 */
	private volatile boolean closed = false;

	/**
	 * Represents the last packet received
	 */
	@SuppressWarnings("NonVolatileFieldReferencedOutsideOfSynchronizedContext")
	private transient volatile Object lastPacket;

	/**
	 * Represents if the server has accepted our request
	 */
	private volatile boolean validated = false;

	/**
	 * This is the default constructor
	 *
	 * @param uri      the {@link URI} which this client will connect.
	 * @param registry the packet registry for this connection
	 */
	public AbstractClient(URI uri, PacketRegistry registry) {
		this(uri, registry, false);
	}

	/**
	 * This is the default constructor
	 *
	 * @param uri            the {@link URI} which this client will connect.
	 * @param registry       the packet registry for this connection
	 * @param reusedRegistry if the registry was already used, so the accepted packet is not registered again
	 */
	public AbstractClient(URI uri, PacketRegistry registry, boolean reusedRegistry) {
		super(uri);

		this.registry = registry;

		// The registry must decode the accepted packet. A reused registry already holds its
		// factory.
		if (!reusedRegistry)
			registry.register(PacketRegistryAcceptedPacket.FACTORY);
	}

	/**
	 * The client will call your method here when he opens a connection to the WebSocket server.
	 * <p>
	 * You can send packets synchronous here ({@link #sendPacket(Object)}), but you probably don't need.
	 *
	 * @param serverHandshake the server handshake
	 */
	protected abstract void connectionOpened(ServerHandshake serverHandshake);

	/**
	 * When the closing of the connection is initiated, this method will be called.
	 * <p>
	 * You can add code here to wait the socket buffer empty so you can close the connection later.
	 *
	 * @param code   the code
	 * @param reason the reason
	 */
	public void onCloseInitiated(int code, String reason) {
		// Lets waitForValidation stop spinning and throw.
		closed = true;
	}

	/**
	 * @return {@link Type#CLIENT}
	 */
	@Override
	public Type getType() {
		return Type.CLIENT;
	}

	/**
	 * @param id ignored, a client has one connection
	 * @return the connection of this client
	 */
	@Override
	public WebSocket getSocket(int id) {
		return getConnection();
	}

	/**
	 * @param id ignored, a client has one connection
	 * @return whether the connection is open
	 */
	@Override
	public boolean isConnected(int id) {
		return isOpen();
	}

	/**
	 * This method notify the clients it needs to override of a newly received packet.
	 * You must override this method in order to make this class useful.
	 * <p>
	 * You should put a filter somewhere else to ignore packets like {@link PacketRegistryAcceptedPacket}
	 *
	 * @param packet the received packet
	 */
	public abstract void onPacket(Object packet);

	/**
	 * This overrides the {@link WebSocketClient#onOpen(ServerHandshake)} and sends the {@link PacketRegistryValidationPacket}.
	 * You must not override this.
	 * <p>
	 * For user code on the connection, override {@link #connectionOpened(ServerHandshake)} )}
	 *
	 * @param handshake the server handshake
	 */
	@Override
	public final void onOpen(ServerHandshake handshake) {
		// The validation packet is sent before user code runs, so the server gets the registry
		// first. Packets sent from connectionOpened are dropped because validation has not
		// happened yet.
		this.send(PacketRegistryValidationPacket.FACTORY.serialize(new PacketRegistryValidationPacket(registry)));
		connectionOpened(handshake);
	}

	/**
	 * Text frames are ignored. Only binary frames carry packets.
	 */
	@Override
	public final void onMessage(String s) {

	}

	/**
	 * This overrides the {@link WebSocketClient#onMessage(ByteBuffer)}.
	 * This also notifies the {@link #onPacket(Object)} method.
	 * You must not override this.
	 * <p>
	 * For user code on every message received, override {@link #onPacket(Object)} )}
	 *
	 * @param bytes the byte buffer
	 */
	@Override
	public final void onMessage(ByteBuffer bytes) {
		Object packet = registry.readPacket(bytes.array());

		// The accepted packet still goes on to onPacket, so subclasses see it too. The flag is set
		// before lastPacket changes, so a blocked reader already sees it as validated.
		if (packet instanceof PacketRegistryAcceptedPacket)
			validated = true;

		lastPacket = packet;
		onPacket(packet);
	}

	/**
	 * When using this method, you're blocking the current {@link Thread} in order to wait for a packet.
	 * This imply packets can be lost.
	 * <p>
	 * Be careful using this method. Only use it under high contextual control. <strong>NEVER</strong> use this in packet processance code in the {@link AbstractClient}, that will easily cause a dead lock.
	 *
	 * @return the next received packet
	 */
	@SuppressWarnings("unchecked")
	public final <T> T readPacketBlocking(Class<T> clazz) {
		return readPacketBlocking(clazz, false);
	}

	/**
	 * When using this method, you're blocking the current {@link Thread} in order to wait for a packet.
	 * This imply packets can be lost.
	 * <p>
	 * Be careful using this method. Only use it under high contextual control. <strong>NEVER</strong> use this in packet processance code in the {@link AbstractClient}, that will easily cause a dead lock.
	 *
	 * @return the next received packet
	 */
	@SuppressWarnings({"LoopConditionNotUpdatedInsideLoop", "unchecked"})
	public final <T> T readPacketBlocking(Class<T> clazz, boolean exact) {
		Object obj = readPacketBlocking();

		// With exact set, only the precise runtime class matches and subclasses are skipped.
		// Otherwise isInstance also accepts subclasses. Packets that do not match are discarded
		// for this caller.
		if (exact)
			while (clazz != obj.getClass())
				obj = readPacketBlocking();

		else
			while (!clazz.isInstance(obj))
				obj = readPacketBlocking();

		// The loops above ensure obj is an instance of clazz.
		return (T) obj;
	}

	/**
	 * When using this method, you're blocking the current {@link Thread} in order to wait for a packet.
	 * This imply packets can be lost.
	 * <p>
	 * Be careful using this method. Only use it under high contextual control. <strong>NEVER</strong> use this in packet processance code in the {@link AbstractClient}, that will easily cause a dead lock.
	 *
	 * @return the next received packet
	 */
	public final Object readPacketBlocking() {
		Object obj = lastPacket;

		// Waits until lastPacket refers to a different object than at the call. The returned value
		// is read again, so it may be newer than the one that ended the wait.
		while (obj == lastPacket) {
		}

		return lastPacket;
	}

	/**
	 * This method enables you to send packets more eficiently then {@link #send(String)}.
	 *
	 * @param packet the object that will be serialized and sent
	 */
	public final void sendPacket(Object packet) {
		// Until the server's accepted packet arrives, outgoing packets are dropped without any
		// error.
		if (!validated)
			return;

		send(registry.writePacket(packet));
	}

	/**
	 * This will block the current {@link Thread} until the connection is accepted by the server.
	 */
	@SuppressWarnings("LoopConditionNotUpdatedInsideLoop")
	public final void waitForValidation() {
		// Returns only after validation. It throws once the closing was initiated or the connection
		// is closed, by either side.
		while (!validated)
			if (closed || isClosed())
				throw new IllegalStateException("Connection closed");
	}
}
