/*
 * XORs each input byte with a fixed key that repeats from its first byte after its last, so
 * applying it twice returns the original bytes.
 */
package com.obderia.common;

public class XORCrypto
{
	public static byte[] XOR(String msg)
	{
		int key_offset = 0;
		
		final byte[] KEY = { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		
		// getBytes returns a new array in the platform default charset, so the String itself is
		// never changed.
		byte[] encryptedMessage = msg.getBytes();
		for (int i = 0; i < msg.getBytes().length; i++)
		{
			encryptedMessage[i] = (byte) (msg.getBytes()[i] ^ KEY[key_offset]);
			key_offset++;
			// Wrapping the offset makes byte i use key byte i mod KEY.length, for messages of any
			// length.
			if (key_offset >= KEY.length)
			{
				key_offset = 0;
			}
		}
		
		return encryptedMessage;
	}
	
	public static byte[] XOR(byte[] msg)
	{
		int key_offset = 0;

		final byte[] KEY = { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		
		// the input array is modified in place
		byte[] EncryptMessage = msg;
		for (int i = 0; i < msg.length; i++)
		{
			EncryptMessage[i] = (byte) (msg[i] ^ KEY[key_offset]);
			key_offset++;
			if (key_offset >= KEY.length)
			{
				key_offset = 0;
			}
		}
		
		return EncryptMessage;
	}
}
