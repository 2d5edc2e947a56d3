/*
 * Four integer access mode codes and a get/set pair for the current mode.
 */
package com.braretro.oms.guiom.rbac;

public interface Access {
	static final int READ_WRITE = 1;
	static final int READ_ONLY = 2;
	static final int WRITE_ONLY = 3;
	static final int NONE = 4;

	int getAccessMode();
	void setAccessMode(int mode);
}
