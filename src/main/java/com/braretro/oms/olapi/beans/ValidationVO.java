/*
 * Collects validation failures keyed by property name, each mapped to an Error constant carrying a
 * numeric code and a message. Callers record failures through put or its typed shortcuts, fold in
 * another instance's failures with mergeWith, then check hasErrors and render the list as text or
 * HTML. A LinkedHashMap keeps properties in first-insertion order, and a repeated put replaces the
 * error in place.
 */
package com.braretro.oms.olapi.beans;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationVO {
	
	public enum Error {
		ERR_NULL_NOT_ALLOWED(-1,"Null value not allowed"),
		ERR_NOT_A_NUMBER(-10,"Not a number"),
		ERR_NOT_INTEGER(-11,"Not an integer"),
		ERR_NOT_A_DATE(-12,"Not a date"),
		ERR_NOT_TEXT(-13,"Not text"),
		ERR_OUT_OF_RANGE(-20,"Out of range"),
		ERR_VALIDATION(-30,"Validation failed"),
		ERR_ALREADY_EXISTS(-40,"Already exists"),
		
	
		/**
		 * Code 0 marks success; every failure code is negative.
		 */
		NOT_AN_ERROR(0,"Ok");
		
		int code;
		String mesg;
		
		Error( int value, String description ) {
			this.code = value;
			this.mesg = description;
		}
		
		/**
		 * Linear scan over all constants, e.g. -11 gives ERR_NOT_INTEGER while an unmatched code
		 * such as 5 gives null.
		 */
		public static Error valueOf( int value ) {
			Error[] values = Error.values();			
			for ( Error err : values ) {
				if ( err.code == value )
					return err;
			}			
			return null;
		}
		
		
		public String toString() {
			return mesg;
		}
	};
	
	
	final Map<String, Error> errors;
	/**
	 * Zero when built with the no-argument constructor.
	 */
	final long instanceId;
	
	public ValidationVO() {
		this.instanceId = 0;
		this.errors = new LinkedHashMap<String, Error>();
	}
	
	public ValidationVO( long instanceId ) {
		this.instanceId = instanceId;
		this.errors = new LinkedHashMap<String, Error>();
	}

	public void put ( String property, Error err ) {
		errors.put(property, err);
	}
	
	/**
	 * Entries from validation overwrite this object's errors for the same property; new properties
	 * go after existing ones.
	 */
	public void mergeWith( ValidationVO validation ){
		this.errors.putAll(validation.getErrors());
	}
	
	public void putNullNotAllowed( String property ) {
		put(property, Error.ERR_NULL_NOT_ALLOWED);
	}
	public void putNaN( String property ) {
		put(property, Error.ERR_NOT_A_NUMBER);
	}
	
	public void putNotInteger( String property ) {
		put(property, Error.ERR_NOT_INTEGER);
	}
	public void putNotADate( String property) {
		put(property, Error.ERR_NOT_A_DATE);
	}
	
	public void putNotText(String property) {
		put(property, Error.ERR_NOT_TEXT);
	}
	
	public void putOutOfRange( String property ) {
		put(property, Error.ERR_OUT_OF_RANGE);
	}
	
	public void putValidationFailed( String property ) {
		put(property, Error.ERR_VALIDATION);
	}
	
	public void putAlreadyExists( String property ) {
		put(property, Error.ERR_ALREADY_EXISTS);
	}

	/**
	 * Returns the live map, so caller changes alter this object.
	 */
	public Map<String, Error> getErrors() {
		return errors;
	}
	
	/**
	 * True once any property is recorded, even NOT_AN_ERROR put explicitly.
	 */
	public boolean hasErrors() {
		return (errors.size()>0);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// One "name: message" line per property in insertion order; an empty map yields an empty
		// string.
		for ( String s: errors.keySet() ) {
			sb.append(s+": "+errors.get(s).mesg+"\n");
		}
		
		return sb.toString();
	}
	
	public String toHTML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		sb.append("<ul>");
		for ( String s: errors.keySet() ) {
			sb.append("<li>"+s+": "+errors.get(s).mesg+"</li>");
		}
		sb.append("</ul>");
		sb.append("</body></html>");
		return sb.toString();
	}

}
