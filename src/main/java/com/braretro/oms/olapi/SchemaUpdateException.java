package com.braretro.oms.olapi;

import com.braretro.oms.olapi.internal.DataModelException;

/**
 * A change of the schema (the model's tables and metadata) that failed.
 */
public class SchemaUpdateException extends DataModelException {

	public SchemaUpdateException(String message) {
		super(message);
	}
}
