package wjs.adfiong.pedfg;

/**
 * Encodes bytes as Base64 for Base64Util: padding unless NO_PADDING, a line break after every 76
 * characters and at the end unless NO_WRAP, written as CRLF with CRLF.
 */
class Base64Encoder extends Base64Coder {

	static final int NO_PADDING = 1;
	static final int NO_WRAP = 2;
	static final int CRLF = 4;

	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	final boolean addPadding;
	final boolean addNewlines;
	final boolean useCrlf;

	Base64Encoder(int flags, byte[] output) {
		this.output = output;
		addPadding = (flags & NO_PADDING) == 0;
		addNewlines = (flags & NO_WRAP) == 0;
		useCrlf = (flags & CRLF) != 0;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		// Each pass packs 3 bytes into 24 bits and writes 4 characters. A short last group of n
		// bytes writes n+1 characters, then padding: "hi" gives "aGk=".
		for (int i = 0; i < len; i += 3) {
			int n = Math.min(3, len - i);
			int bits = 0;
			for (int j = 0; j < 3; j++)
				bits = (bits << 8) | (j < n ? input[offset + i + j] & 0xff : 0);
			for (int j = 0; j < 4; j++) {
				if (j <= n)
					output[op++] = ALPHABET[(bits >> (18 - 6 * j)) & 63];
				else if (addPadding)
					output[op++] = '=';
			}
			// 57 input bytes make 76 characters, so a break follows every 57th byte and the last
			// group.
			if (addNewlines && ((i + 3) % 57 == 0 || i + 3 >= len)) {
				if (useCrlf)
					output[op++] = '\r';
				output[op++] = '\n';
			}
		}
		// output must already be large enough; process does not check its size.
		outputLength = op;
		return true;
	}
}
