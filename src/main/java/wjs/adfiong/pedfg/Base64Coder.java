/*
 * Holds state shared by the encoder and decoder: output is the destination buffer, and
 * outputLength counts the bytes written into it.
 */
package wjs.adfiong.pedfg;

abstract class Base64Coder {

	  public byte[] output;

	  public int outputLength;
}
