package br.com.galvevan.network;

import br.com.galvevan.network.factory.PacketFactory;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This holds the packet factories of a connection and writes and reads packets through them.
 * Each packet goes with the id of its factory, so the reader knows which one to use.
 * Both ends of a connection must hold equal registries.
 */
public class PacketRegistry {
	/**
	 * Represents the registered factories by their ids
	 */
	private final HashMap<Integer, PacketFactory<?>> factoriesById = new HashMap<>();

	/**
	 * Represents the registered factories by their packet classes
	 */
	private final HashMap<Class<?>, PacketFactory<?>> factoriesByClass = new HashMap<>();

	/**
	 * Registers a factory, which replaces any registered under its id or class
	 *
	 * @param factory the factory
	 */
	public void register(PacketFactory<?> factory) {
		factoriesById.put(factory.getId(), factory);
		factoriesByClass.put(factory.getPacketClass(), factory);
	}

	/**
	 * @param packet a packet whose class is registered
	 * @return the id of its factory, then the packet as that factory writes it
	 */
	@SuppressWarnings("unchecked")
	public byte[] writePacket(Object packet) {
		PacketFactory<Object> factory = (PacketFactory<Object>) factoriesByClass.get(packet.getClass());
		byte[] bytes = factory.serialize(packet);

		return ByteBuffer.allocate(Integer.BYTES + bytes.length).putInt(factory.getId()).put(bytes).array();
	}

	/**
	 * @param bytes bytes made by {@link #writePacket(Object)}
	 * @return the packet back
	 */
	public Object readPacket(byte[] bytes) {
		return factoriesById.get(ByteBuffer.wrap(bytes).getInt()).deserialize(Arrays.copyOfRange(bytes, Integer.BYTES, bytes.length));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PacketRegistry && ((PacketRegistry) other).factoriesById.equals(factoriesById);
	}

	@Override
	public int hashCode() {
		return factoriesById.hashCode();
	}
}
