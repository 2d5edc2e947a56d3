/*
 * A process is a group that also exposes its definition and its run instance.
 */
package com.braretro.pm;

import com.braretro.oms.olapi.beans.Instance;

public interface Process extends Group {

	Instance getProc();

	Instance getProcInst();

}
