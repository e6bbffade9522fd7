/*
 * Tests the round trip of packets through both Kryo factory kinds, registry equality by factory
 * class and id, and the round trip of a validation packet. ServerTest also uses the two builders
 * here: registry(boolean) gives the two-packet registry its server runs on, and registry(Class,
 * int) gives one-factory registries that differ from it.
 */
package br.com.galvevan.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import br.com.galvevan.network.Example.Text;
import br.com.galvevan.network.factory.KryoPacketFactory;
import br.com.galvevan.network.factory.KryoUnsafePacketFactory;

import org.junit.jupiter.api.Test;

class PacketRegistryTest {
	/**
	 * The tests' second packet type beside the example's, without a no-argument constructor
	 */
	static class Count {
		final int value;

		Count(int value) {
			this.value = value;
		}
	}

	static PacketRegistry registry(boolean unsafe) {
		PacketRegistry registry = new PacketRegistry();

		// The ids must differ: a second factory under id 1 would replace Text's in factoriesById
		// and break reading Text packets.
		registry.register(unsafe ? new KryoUnsafePacketFactory<>(Text.class, 1) : new KryoPacketFactory<>(Text.class, 1));
		registry.register(unsafe ? new KryoUnsafePacketFactory<>(Count.class, 2) : new KryoPacketFactory<>(Count.class, 2));
		return registry;
	}

	static PacketRegistry registry(Class<?> clazz, int id) {
		PacketRegistry registry = new PacketRegistry();

		registry.register(new KryoPacketFactory<>(clazz, id));
		return registry;
	}

	@Test
	void packetsComeBackThroughEachFactoryKind() {
		for (PacketRegistry registry : new PacketRegistry[]{registry(false), registry(true)}) {
			assertEquals("hi", ((Text) registry.readPacket(registry.writePacket(new Text("hi")))).text);
			assertEquals(42, ((Count) registry.readPacket(registry.writePacket(new Count(42)))).value);
		}
	}

	@Test
	void registriesAreEqualByTheirFactories() {
		assertEquals(registry(Text.class, 1), registry(Text.class, 1));
		assertEquals(registry(Text.class, 1).hashCode(), registry(Text.class, 1).hashCode());
		// Registry equality compares factoriesById, and PacketFactory.equals checks factory kind,
		// packet class and id. This line differs only by class, and the next only by id.
		assertNotEquals(registry(Text.class, 1), registry(Count.class, 1));
		assertNotEquals(registry(Text.class, 1), registry(Text.class, 2));
	}

	@Test
	void validationPacketComesBackEqual() {
		PacketRegistry registry = registry(true);
		// Server's constructor adds this factory to its registry too, so the packet carries a
		// registry like the one a server compares against.
		registry.register(PacketRegistryAcceptedPacket.FACTORY);
		PacketRegistryValidationPacket packet = new PacketRegistryValidationPacket(registry);

		assertEquals(packet, PacketRegistryValidationPacket.FACTORY.deserialize(PacketRegistryValidationPacket.FACTORY.serialize(packet)));
	}
}
