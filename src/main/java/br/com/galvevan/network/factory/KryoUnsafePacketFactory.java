package br.com.galvevan.network.factory;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.io.UnsafeInput;
import com.esotericsoftware.kryo.io.UnsafeOutput;

/**
 * This makes packets to bytes and back with {@link Kryo}, through its unsafe input and output.
 *
 * @param <T> the packet type
 */
public class KryoUnsafePacketFactory<T> extends KryoPacketFactory<T> {
	/**
	 * This makes a factory with its own Kryo
	 *
	 * @param clazz the packet class
	 * @param id    the id that marks the packets
	 */
	public KryoUnsafePacketFactory(Class<T> clazz, int id) {
		super(clazz, id);
	}

	/**
	 * This makes a factory with the given Kryo, which may have more classes registered
	 *
	 * @param clazz the packet class
	 * @param id    the id that marks the packets
	 * @param kryo  the Kryo to use
	 */
	public KryoUnsafePacketFactory(Class<T> clazz, int id, Kryo kryo) {
		super(clazz, id, kryo);
	}

	@Override
	protected Output createOutput() {
		return new UnsafeOutput(256, -1);
	}

	@Override
	protected Input createInput(byte[] bytes) {
		return new UnsafeInput(bytes);
	}
}
