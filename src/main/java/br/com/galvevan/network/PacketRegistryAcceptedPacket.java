package br.com.galvevan.network;

import br.com.galvevan.network.factory.KryoPacketFactory;

/**
 * This packet indicated the server has accepted the connection
 */
class PacketRegistryAcceptedPacket {
	/**
	 * It has no fields. Its arrival alone marks the client as validated.
	 */
	static final KryoPacketFactory<PacketRegistryAcceptedPacket> FACTORY
			= new KryoPacketFactory<>(PacketRegistryAcceptedPacket.class, 0);
}
