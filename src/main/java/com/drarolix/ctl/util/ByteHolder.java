/*
 * Mutable holder for a single byte, starting at 0, that a callee can write into.
 */
package com.drarolix.ctl.util;

public final class ByteHolder
{
	public byte value;
	
	public ByteHolder()
	{
		value = 0;
	}
}
