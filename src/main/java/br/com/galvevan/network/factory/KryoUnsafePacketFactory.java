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
	 * @see KryoPacketFactory#KryoPacketFactory(Class, int)
	 */
	public KryoUnsafePacketFactory(Class<T> clazz, int id) {
		super(clazz, id);
	}

	/**
	 * @see KryoPacketFactory#KryoPacketFactory(Class, int, Kryo)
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
