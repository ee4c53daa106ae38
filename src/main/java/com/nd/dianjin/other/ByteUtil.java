package com.nd.dianjin.other;

public class ByteUtil {

	/** The four bytes of an int, high byte first. */
	public static byte[] toBytes(int value) {
		// For example, 2002 (0x07D2) gives 00 00 07 D2, the order DataInputStream.readInt reads
		// back.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
