package br.com.galvevan.network.factory;

/**
 * This makes the packets of one class to bytes and back, under an id that marks them on the wire.
 * Factories of one kind are equal by class and id, so registries that crossed the wire stay equal.
 *
 * @param <T> the packet type
 */
public abstract class PacketFactory<T> {
	/**
	 * Represents the class of the packets this factory makes
	 */
	private final Class<T> clazz;

	/**
	 * Represents the id that marks this factory's packets
	 */
	private final int id;

	/**
	 * This is the default constructor
	 *
	 * @param clazz the packet class
	 * @param id    the id that marks the packets
	 */
	protected PacketFactory(Class<T> clazz, int id) {
		this.clazz = clazz;
		this.id = id;
	}

	/**
	 * @return the class of the packets this factory makes
	 */
	public Class<T> getPacketClass() {
		return clazz;
	}

	/**
	 * @return the id that marks this factory's packets
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param packet the packet
	 * @return the packet as bytes
	 */
	public abstract byte[] serialize(T packet);

	/**
	 * @param bytes the bytes made by {@link #serialize(Object)}
	 * @return the packet back
	 */
	public abstract T deserialize(byte[] bytes);

	@Override
	public boolean equals(Object other) {
		// The kind counts too: a packet written by one kind can't be read by another.
		return other != null && other.getClass() == getClass()
				&& ((PacketFactory<?>) other).clazz == clazz && ((PacketFactory<?>) other).id == id;
	}

	@Override
	public int hashCode() {
		return 31 * clazz.hashCode() + id;
	}
}
