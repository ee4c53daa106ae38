package wjs.adfiong.pedfg;

/**
 * Stand-in for the SDK's Base64 decoder. The SDK hides its server addresses in Base64 (AdUrls);
 * they stay hidden here, so this decoder decodes nothing: process() refuses every input and
 * Base64Util.decode reports "bad base-64". The server address is a manifest setting instead
 * (AppConnect).
 */
class Base64Decoder extends Base64Coder {

	Base64Decoder(int flags, byte[] output) {
		// Base64Util reads the decoded bytes from this buffer; this class writes nothing into it.
		this.output = output;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		return false;
	}
}
