/*
 * Starts a real Server on loopback before each test and stops it after. Its listener records
 * connect, packet and close events as strings and answers each packet: a Count gets one added, and
 * a Text gets "!" appended. One test takes a matching client through validation and both ways of
 * reading replies. The other shows a client with a differing registry refused with
 * CloseFrame.REFUSE, and a client that fails validation after the server stops.
 */
package br.com.galvevan.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galvevan.network.Example.Text;
import br.com.galvevan.network.PacketRegistryTest.Count;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// The waits spin, so a hang is failed from a separate thread.
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ServerTest {
	/**
	 * Server threads add events and the test thread takes them. take blocks until the next event,
	 * so the ordered checks wait instead of racing.
	 */
	final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	Server server;

	@BeforeEach
	void start() throws InterruptedException {
		server = Example.startServer(PacketRegistryTest.registry(false), new SocketListenerAdapter() {
			@Override
			public void onClose(Connection instance, int id, int code, String reason) {
				events.add("close " + id + " " + code);
			}

			@Override
			public void onConnect(Connection instance, int id, WebSocket socket) {
				events.add("connect " + id);
			}

			@Override
			public Object onPacket(Connection instance, int id, Object packet) {
				events.add("packet " + id + " " + packet.getClass().getSimpleName());
				// The answer is non-null, so Server writes it back on the same socket. For
				// example, Count(1) comes back as Count(2).
				return packet instanceof Count ? new Count(((Count) packet).value + 1) : new Text(((Text) packet).text + "!");
			}
		});
	}

	@AfterEach
	void stop() throws InterruptedException {
		server.stop();
	}

	@Test
	void matchingClientExchangesPackets() throws Exception {
		Example.Client client = new Example.Client(server.getPort(), PacketRegistryTest.registry(false));

		assertTrue(client.connectBlocking());
		client.waitForValidation();
		client.sendPacket(new Text("hi"));
		// Example.Client queues only Text replies, so a Count reply is read through
		// readPacketBlocking on another thread.
		assertEquals("hi!", client.replies.take().text);

		CompletableFuture<Count> count = CompletableFuture.supplyAsync(() -> client.readPacketBlocking(Count.class));
		Thread.sleep(200); // the reader must be waiting before the reply comes
		client.sendPacket(new Count(1));
		assertEquals(2, count.get().value);

		// nextId starts at 0, so the only socket opened gets id 0.
		assertEquals("connect 0", events.take());
		assertEquals("packet 0 Text", events.take());
		assertEquals("packet 0 Count", events.take());
		assertEquals(client.getLocalSocketAddress(), server.getSocket(0).getRemoteSocketAddress());
		assertTrue(server.isConnected(0));
		// No second socket was opened, so id 1 has no entry in sockets and isConnected returns
		// false.
		assertFalse(server.isConnected(1));
		assertEquals(Connection.Type.SERVER, server.getType());
		assertEquals(Connection.Type.CLIENT, client.getType());
		client.closeBlocking();
	}

	@Test
	void differingClientIsRefused() throws Exception {
		// A registry holding only Text under id 1 does not equal the server's, which also has
		// Count and the accepted packet's factory. The server refuses it on its first binary
		// message.
		Example.Client client = new Example.Client(server.getPort(), PacketRegistryTest.registry(Text.class, 1));

		client.connectBlocking(); // may already see the refusal
		client.sendPacket(new Text("dropped"));
		assertThrows(IllegalStateException.class, client::waitForValidation);
		assertEquals("connect 0", events.take());
		// The peer never enters validated, so the listener gets no packet event between connect
		// and close.
		assertEquals("close 0 " + CloseFrame.REFUSE, events.take());

		server.stop(); // a refused socket closes the client too
		// The port of the stopped server no longer accepts connections, so validation cannot
		// succeed.
		Example.Client late = new Example.Client(client.getURI().getPort(), PacketRegistryTest.registry(false));
		late.connect();
		assertThrows(IllegalStateException.class, late::waitForValidation);
	}
}
