/*
 * Converts between byte arrays and standard Base64 text with '=' padding, using two lookup tables
 * filled once in the static block. encode takes three bytes at a time and writes four characters,
 * padding a final one- or two-byte group. decode strips whitespace, decodes every full quartet,
 * then handles the last quartet apart so it may end in padding. Both return null for null input,
 * and decode returns null for malformed text instead of throwing.
 */
package com.dorremex.fanlemeapp.util;

/**
 * Base64 encoding and decoding with the standard alphabet.
 */
public final class CryptoUtil {
	private static char		padChar						= '=';

	/**
	 * Maps an ASCII code to its 6-bit value, or -1 for characters outside the alphabet, '='
	 * included; only codes below 128 may index it.
	 */
	private static byte		decodeTable[]				= new byte[128];

	private static char		encodeTable[]				= new char[64];

	static {

		int i;
		for (i = 0; i < 128; i++)
			decodeTable[i] = -1;
		for (i = 'Z'; i >= 'A'; i--)
			decodeTable[i] = (byte) (i - 65);
		for (i = 'z'; i >= 'a'; i--)
			decodeTable[i] = (byte) ((i - 97) + 26);
		for (i = '9'; i >= '0'; i--)
			decodeTable[i] = (byte) ((i - 48) + 52);
		decodeTable[43] = 62;
		decodeTable[47] = 63;
		for (i = 0; i <= 25; i++)
			encodeTable[i] = (char) (65 + i);

		for (i = 26; i <= 51; i++)
			encodeTable[i] = (char) (97 + (i - 26));

		for (i = 52; i <= 61; i++)
			encodeTable[i] = (char) (48 + (i - 52));

		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	/**
	 * Removes whitespace in place and returns the remaining length.
	 */
	private static int compact(char cs[]) {
		int compactedCharsIndex = 0;
		if (cs != null) {
			for (int i = 0, length = cs.length; i < length; i++) {
				if (!isWhitespace(cs[i]))
					cs[compactedCharsIndex++] = cs[i];
			}
		}
		return compactedCharsIndex;
	}

	public static String encode(byte[] bs) {
		if (bs == null)
			return null;
		// Four characters are written for each started 3-byte group: 4 bytes give 32 bits, one
		// full group plus 8 bits left over, so 2 groups and 8 characters.
		int bitsLength = bs.length * 8;
		if (bitsLength == 0)
			return "";
		int strLength = bitsLength % 24 == 0 ? bitsLength / 24 : bitsLength / 24 + 1;
		char base64[] = new char[strLength * 4];
		int offset = 0;
		int srcOffset = 0;

		int bits_a = 0;
		int bits_b = 0;
		int bits_c = 0;
		int bits_a_low = 0;
		int bits_b_low = 0;
		int bits_a_parse = 0;
		int bits_b_parse = 0;
		int bits_c_parse = 0;

		for (int i = 0; i < bitsLength / 24; i++) {
			bits_a = bs[srcOffset++];
			bits_b = bs[srcOffset++];
			bits_c = bs[srcOffset++];
			bits_b_low = bits_b & 15;
			// Java bytes are signed, so shifting a negative byte brings in ones; the XOR and the
			// byte cast clear them, e.g. -1 >> 2 ^ 192 cast to byte is 63, the same as 0xFF >> 2.
			bits_a_low = bits_a & 3;

			// parse a
			if ((bits_a & 0xffffff80) == 0)
				bits_a_parse = bits_a >> 2;
			else
				bits_a_parse = (byte) ((bits_a >> 2) ^ 192);

			// parse b
			if ((bits_b & 0xffffff80) == 0)
				bits_b_parse = bits_b >> 4;
			else
				bits_b_parse = (byte) ((bits_b >> 4) ^ 240);

			// parse c
			if ((bits_c & 0xffffff80) == 0)
				bits_c_parse = bits_c >> 6;
			else
				bits_c_parse = (byte) ((bits_c >> 6) ^ 252);
			// Example: "Man" (77, 97, 110) gives indices 19, 1<<4|6 = 22, 1<<2|1 = 5 and 110&63 =
			// 46, which is "TWFu".
			base64[offset++] = encodeTable[bits_a_parse];
			base64[offset++] = encodeTable[bits_b_parse | bits_a_low << 4];
			base64[offset++] = encodeTable[bits_c_parse | bits_b_low << 2];
			base64[offset++] = encodeTable[bits_c & 63];
		}

		// One leftover byte fills two characters, its low two bits at the top of the second, then
		// two pads; two leftover bytes fill three characters and one pad.
		if (bitsLength % 24 == 8) {
			bits_a = bs[srcOffset++];

			bits_b_parse = bits_a & 3;

			// parse a
			if ((bits_a & 0xffffff80) == 0)
				bits_a_parse = bits_a >> 2;
			else
				bits_a_parse = (byte) ((bits_a >> 2) ^ 192);

			base64[offset++] = encodeTable[bits_a_parse];
			base64[offset++] = encodeTable[bits_b_parse << 4];
			base64[offset++] = padChar;
			base64[offset++] = padChar;
		} else if (bitsLength % 24 == 16) {

			bits_a = bs[srcOffset++];
			bits_b = bs[srcOffset++];
			bits_b_low = bits_b & 15;
			bits_a_low = bits_a & 3;

			// parse a
			if ((bits_a & 0xffffff80) == 0)
				bits_a_parse = bits_a >> 2;
			else
				bits_a_parse = (byte) ((bits_a >> 2) ^ 192);

			// parse b
			if ((bits_b & 0xffffff80) == 0)
				bits_b_parse = bits_b >> 4;
			else
				bits_b_parse = (byte) ((bits_b >> 4) ^ 240);

			base64[offset++] = encodeTable[bits_a_parse];
			base64[offset++] = encodeTable[bits_b_parse | bits_a_low << 4];
			base64[offset++] = encodeTable[bits_b_low << 2];
			base64[offset++] = padChar;
		}

		return new String(base64);
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	public static byte[] decode(String s) {
		if (s == null)
			return null;
		char cs[] = s.toCharArray();
		// Whitespace is removed before the length check, so line-wrapped input is accepted, but
		// what remains must be a multiple of four long.
		int charsLength = compact(cs);
		if (charsLength % 4 != 0)
			return null;
		if (charsLength == 0)
			return new byte[0];
		int charsOffset = 0;
		int bytesLength = (charsLength / 4) * 3;
		byte bs[] = new byte[bytesLength];
		int bsOffset = 0;
		int bits_a = 0;
		int bits_b = 0;
		int bits_c = 0;
		int bits_d = 0;
		int i = 0;
		// Covers every quartet but the last; an '=' in any earlier quartet fails isBase64Char and
		// returns null.
		for (; i < bytesLength / 3 - 1; i++) {
			char a = cs[charsOffset++];
			char b = cs[charsOffset++];
			char c = cs[charsOffset++];
			char d = cs[charsOffset++];
			if (!isBase64Char(a) || !isBase64Char(b) || !isBase64Char(c) || !isBase64Char(d))
				return null;
			bits_a = decodeTable[a];
			bits_b = decodeTable[b];
			bits_c = decodeTable[c];
			bits_d = decodeTable[d];
			bs[bsOffset++] = (byte) (bits_a << 2 | bits_b >> 4);
			bs[bsOffset++] = (byte) ((bits_b & 15) << 4 | bits_c >> 2 & 15);
			bs[bsOffset++] = (byte) (bits_c << 6 | bits_d);
		}

		// the last quartet may end in one or two pad characters
		char esc_char = cs[charsOffset++];
		char esc_char1 = cs[charsOffset++];
		if (!isBase64Char(esc_char) || !isBase64Char(esc_char1))
			return null;
		bits_a = decodeTable[esc_char];
		bits_b = decodeTable[esc_char1];
		esc_char = cs[charsOffset++];
		esc_char1 = cs[charsOffset++];
		if (!isBase64Char(esc_char) || !isBase64Char(esc_char1)) {
			if (isPad(esc_char) && isPad(esc_char1)) {
				// With two pads only one byte is encoded, so the unused low four bits of the
				// second value must be zero: "TQ==" gives 19<<2 | 16>>4 = 77, while "TR==" is
				// rejected.
				if ((bits_b & 0xf) != 0)
					return null;
				byte b[] = new byte[i * 3 + 1];
				System.arraycopy(bs, 0, b, 0, i * 3);
				b[bsOffset] = (byte) (bits_a << 2 | bits_b >> 4);
				return b;
			}
			// One pad means two bytes, and the third value's low two bits must be zero; a pad
			// followed by a non-pad, or any other character, reaches the else and returns null.
			if (!isPad(esc_char) && isPad(esc_char1)) {
				bits_c = decodeTable[esc_char];
				if ((bits_c & 3) != 0)
					return null;
				byte b[] = new byte[i * 3 + 2];
				System.arraycopy(bs, 0, b, 0, i * 3);
				b[bsOffset] = (byte) (bits_a << 2 | bits_b >> 4);
				b[bsOffset + 1] = (byte) ((bits_b & 15) << 4 | bits_c >> 2 & 15);
				return b;
			} else {
				return null;
			}
		} else {
			bits_c = decodeTable[esc_char];
			bits_d = decodeTable[esc_char1];
			bs[bsOffset++] = (byte) (bits_a << 2 | bits_b >> 4);
			bs[bsOffset++] = (byte) ((bits_b & 15) << 4 | bits_c >> 2 & 15);
			bs[bsOffset] = (byte) (bits_c << 6 | bits_d);
			return bs;
		}
	}

	private static boolean isPad(char octect) {
		return octect == padChar;
	}

	private static boolean isBase64Char(char c) {
		// The range check comes first, so a character at or above 128 never indexes the 128-entry
		// table.
		return c < '\200' && decodeTable[c] != -1;
	}

}
