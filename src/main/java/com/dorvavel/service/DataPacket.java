/*
 * Abstract base giving subclasses a byte array mContent and two size constants.
 */
package com.dorvavel.service;

public abstract class DataPacket
{
    protected static final int  DATA_SIZE = 18;
    protected static final int  CONTENT_SIZE = 10;                      
	protected byte[] mContent;
}
