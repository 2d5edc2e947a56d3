/*
 * Checks one property value against a java.sql.Types type and a size limit. Problems are recorded
 * in a ValidationVO for the given instance instead of being thrown.
 */
package com.braretro.oms.sql;

import com.braretro.oms.olapi.beans.ValidationVO;

import java.sql.Types;
import java.util.Date;

public class Validator {
	public static ValidationVO validateType(long instanceId, String property, Object value, int sqlType, int size) {
		ValidationVO validation = new ValidationVO(instanceId);
		// A null value passes for every SQL type.
		if (value == null) return validation;
		String svalue = value.toString();
		try {
			switch (sqlType) {
				case Types.TINYINT:
				case Types.INTEGER:
				case Types.SMALLINT:
					// The parse is done only to provoke a NumberFormatException and its result is
					// discarded. For example, "12a" leads to putNaN, while a Long 5 passes because
					// its string form parses.
					if (!(value instanceof Integer)) Integer.parseInt(svalue);
					break;
				case Types.BIGINT:
					if (!(value instanceof Long)) Long.parseLong(svalue);
					break;
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.REAL:
					if (!(value instanceof Double)) Double.parseDouble(svalue);
					break;
				case Types.VARCHAR:
					if (!(value instanceof String)) {
						validation.putNotText(property);
						break;
					}
					// For example, "hello" with size 4 is reported as out of range.
					if (svalue.length() > size) validation.putOutOfRange(property);
					
					break;
				case Types.DATE:
				case Types.TIMESTAMP:
					if (!(value instanceof Date)) {
						validation.putNotADate(property);
					}
					// Types not listed here are not checked, so they pass.
					break;
			}
		} catch (NumberFormatException nfe) {
			validation.putNaN(property);
		}
		return validation;
	}
}
