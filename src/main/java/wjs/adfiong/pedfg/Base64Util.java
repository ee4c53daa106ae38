/*
 * Static entry points for Base64 conversion. Each one sizes an output buffer, runs a Base64Encoder
 * or Base64Decoder over the whole input in a single final pass, and returns the filled array.
 */
package wjs.adfiong.pedfg;

import java.io.UnsupportedEncodingException;

public class Base64Util {

	  private Base64Util() { }

	  public static byte[] decode(String str, int flags) {
	    return decode(str.getBytes(), flags);
	  }

	  public static byte[] decode(
	      byte[] input, int flags) {
	    return decode(input, 0, input.length, flags);
	  }

	  /**
	   * The len*3/4 allocation is an upper bound: 8 input characters give 6 bytes. The result is
	   * trimmed to outputLength when padding or skipped characters make it shorter. A false from
	   * process marks malformed input, which is reported as IllegalArgumentException.
	   */
	  public static byte[] decode(byte[] input, int offset, int len, int flags) {
	    // Allocate space for the most data the input could represent.
	    Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);

	    if (!decoder.process(input, offset, len, true)) {
	      throw new IllegalArgumentException("bad base-64");
	    }

	    // Maybe we got lucky and allocated exactly enough output space.
	    if (decoder.outputLength == decoder.output.length) {
	      return decoder.output;
	    }

	    // Shorten the array to the decoded length.
	    byte[] temp = new byte[decoder.outputLength];
	    System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
	    return temp;
	  }

	  public static String encodeToString(byte[] input, int flags) {
	    try {
	      // Java always supports US-ASCII, so the AssertionError covers a case that cannot happen.
	      return new String(encode(input, flags), "US-ASCII");
	    } catch (UnsupportedEncodingException e) {
	      throw new AssertionError(e);
	    }
	  }
	  public static byte[] encode(byte[] input, int offset, int len, int flags) {
	    Base64Encoder encoder = new Base64Encoder(flags, null);
	    // The output is sized exactly: 4 characters per full 3-byte group, plus 4 for any
	    // remainder with padding, or 2 or 3 without. For example, len 5 gives 4+4 = 8 characters
	    // padded, or 4+3 = 7 unpadded.
	    int output_len = len / 3 * 4;

	    if (encoder.addPadding) {
	      switch (len % 3) {
	      case 0: break;
	      case 1: output_len += 4; break;
	      case 2: output_len += 4; break;
	      }
	    } else {
	      switch (len % 3) {
	      case 0: break;
	      case 1: output_len += 2; break;
	      case 2: output_len += 3; break;
	      }
	    }

	    // One line break for every started group of 57 input bytes.
	    if (encoder.addNewlines && len > 0) {
	      // For example, 58 bytes start two 57-byte groups, which adds two line breaks, or four
	      // bytes when CRLF is used.
	      output_len += ((len-1) / 57 + 1) *
	        (encoder.useCrlf ? 2 : 1);
	    }

	    encoder.output = new byte[output_len];
	    encoder.process(input, offset, len, true);

	    // This check runs only when assertions are enabled.
	    assert encoder.outputLength == output_len;
	    return encoder.output;
	  }


	  public static byte[] encode(byte[] input, int flags) {
	    return encode(input, 0, input.length, flags);
	  }
	}
