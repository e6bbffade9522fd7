package br.com.galvevan.network;

import br.com.galvevan.network.factory.KryoPacketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.handshake.ServerHandshake;

/**
 * The README's example: a server on loopback answers each text packet with it in upper case, and
 * a client sends each line of standard input and prints the replies.
 */
public class Example {
	/**
	 * The example's packet
	 */
	static class Text {
		final String text;

		Text(String text) {
			this.text = text;
		}
	}

	/**
	 * A client that keeps the text packets it gets
	 */
	static class Client extends AbstractClient {
		final BlockingQueue<Text> replies = new LinkedBlockingQueue<>();

		Client(int port, PacketRegistry registry) throws URISyntaxException {
			super(new URI("ws://127.0.0.1:" + port), registry);
		}

		@Override
		protected void connectionOpened(ServerHandshake serverHandshake) {

		}

		@Override
		public void onPacket(Object packet) {
			if (packet instanceof Text)
				replies.add((Text) packet);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {

		}

		@Override
		public void onError(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a server on a free loopback port and waits until it listens.
	 */
	static Server startServer(PacketRegistry registry, SocketListener listener) throws InterruptedException {
		CountDownLatch started = new CountDownLatch(1);
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0), registry, listener) {
			@Override
			public void onStart() {
				started.countDown();
			}
		};

		server.start();
		started.await();
		return server;
	}

	static PacketRegistry registry() {
		PacketRegistry registry = new PacketRegistry();

		registry.register(new KryoPacketFactory<>(Text.class, 1));
		return registry;
	}

	public static void main(String[] args) throws Exception {
		Server server = startServer(registry(), new SocketListenerAdapter() {
			@Override
			public Object onPacket(Connection instance, int id, Object packet) {
				return new Text(((Text) packet).text.toUpperCase());
			}
		});
		Client client = new Client(server.getPort(), registry());

		client.connectBlocking();
		client.waitForValidation();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			client.sendPacket(new Text(line));
			System.out.println(client.replies.take().text);
		}

		client.closeBlocking();
		server.stop();
	}
}
