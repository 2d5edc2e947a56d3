/*
 * Console that shows an InstanceSet of results and can return to its home view.
 */
package com.braretro.oms.guiom.internal.tools;

import com.braretro.oms.olapi.beans.InstanceSet;

public interface Console {
    void setResults(InstanceSet instanceset);

    void setHome();
}
