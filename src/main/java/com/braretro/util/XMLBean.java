package com.braretro.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Typical layout for a serializeable bean
 */
public interface XMLBean extends Serializable {
	String CSV = ";";

	/**
	* To set XMLBean to STRING
	*/
	String  toXML				();
	/**
	 * To set an XMLBean from its XML string
	 */
	XMLBean toBean				(String xml);
	/**
	 * To serialize to the given stream
	 */
	void xmlSerialize		(OutputStream os);
	/**
	 * Unlike xmlSerialize(), this method passes writer IOExceptions to the caller.
	 */
	void export2csv		(Writer writer) throws IOException;
}
