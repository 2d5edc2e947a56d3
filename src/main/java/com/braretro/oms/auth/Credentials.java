package com.braretro.oms.auth;

/**
 * Simple container for database credentials
 * 
 * @see Session
 * */
public class Credentials {
	/**
	 * Fields are public and unchecked; every value, the port included, is held as a string.
	 */
	public String host;
	public String port;
	public String db;
	public String dbType;
	public String username;
	public String password;
	public String schema;
	
}
