package br.com.galvevan.network.factory;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * This makes packets to bytes and back with {@link Kryo}.
 *
 * @param <T> the packet type
 */
public class KryoPacketFactory<T> extends PacketFactory<T> {
	/**
	 * Represents the Kryo that does the work. It is not sent with a registry, and it is used by
	 * one thread at a time.
	 */
	private final transient Kryo kryo;

	/**
	 * This makes a factory with its own Kryo
	 *
	 * @param clazz the packet class
	 * @param id    the id that marks the packets
	 */
	public KryoPacketFactory(Class<T> clazz, int id) {
		this(clazz, id, new Kryo());
	}

	/**
	 * This makes a factory with the given Kryo, which may have more classes registered
	 *
	 * @param clazz the packet class
	 * @param id    the id that marks the packets
	 * @param kryo  the Kryo to use
	 */
	public KryoPacketFactory(Class<T> clazz, int id, Kryo kryo) {
		super(clazz, id);

		this.kryo = kryo;

		// Classes without a no-argument constructor are made through Objenesis.
		kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
		kryo.register(clazz);
	}

	@Override
	public synchronized byte[] serialize(T packet) {
		Output output = createOutput();

		kryo.writeObject(output, packet);
		return output.toBytes();
	}

	@Override
	public synchronized T deserialize(byte[] bytes) {
		return kryo.readObject(createInput(bytes), getPacketClass());
	}

	/**
	 * @return a growing output to write a packet to
	 */
	protected Output createOutput() {
		return new Output(256, -1);
	}

	/**
	 * @param bytes the bytes of a packet
	 * @return an input over them
	 */
	protected Input createInput(byte[] bytes) {
		return new Input(bytes);
	}
}
