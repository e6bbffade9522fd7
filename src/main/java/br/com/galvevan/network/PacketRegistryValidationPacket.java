/*
 * Carries the client's PacketRegistry to the server; AbstractClient serializes it with FACTORY as
 * its first message when the socket opens.
 */
package br.com.galvevan.network;

import br.com.galvevan.network.factory.KryoPacketFactory;
import br.com.galvevan.network.factory.KryoUnsafePacketFactory;
import br.com.galvevan.network.factory.PacketFactory;

import com.esotericsoftware.kryo.Kryo;

import java.util.HashMap;

/**
 * This packet indicates to the server the desired {@link PacketRegistry}
 */
@SuppressWarnings("WeakerAccess")
class PacketRegistryValidationPacket {
	static final KryoPacketFactory<PacketRegistryValidationPacket> FACTORY;

	static {
		// A dedicated Kryo gets the registry, its HashMap, Class and factory types registered
		// before FACTORY is built from it.
		Kryo kryo = new Kryo();

		kryo.register(PacketRegistry.class);
		kryo.register(HashMap.class);
		kryo.register(Class.class);
		kryo.register(PacketFactory.class);
		kryo.register(KryoPacketFactory.class);
		kryo.register(KryoUnsafePacketFactory.class);

		FACTORY = new KryoPacketFactory<>(PacketRegistryValidationPacket.class, 0, kryo);
	}

	final PacketRegistry registry;

	PacketRegistryValidationPacket(PacketRegistry registry) {
		this.registry = registry;
	}

	/**
	 * Two packets are equal when their registries are equal; any other type or null gives false.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof PacketRegistryValidationPacket && (
				((PacketRegistryValidationPacket) other).registry.equals(registry));
	}
}
