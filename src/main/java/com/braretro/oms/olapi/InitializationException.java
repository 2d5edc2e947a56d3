/*
 * Checked exception that adds nothing to what Exception itself provides.
 */
package com.braretro.oms.olapi;

public class InitializationException extends Exception
{
	public static void main(String[] args)
	{
	}
}
