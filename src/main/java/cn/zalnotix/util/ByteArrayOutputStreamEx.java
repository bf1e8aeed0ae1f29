/*
 * A ByteArrayOutputStream whose one constructor sets the starting buffer size.
 */
package cn.zalnotix.util;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputStreamEx extends ByteArrayOutputStream {
	public ByteArrayOutputStreamEx(int size) {
		super(size);
	}
}
