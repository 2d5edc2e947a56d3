/*
 * Minimal desktop contract that exposes an SSBrowser and a keyed send of one named value.
 */
package com.braretro.oms.guiom.interfaces;

import com.braretro.oms.olapi.SSBrowser;

public interface Desktop {
    SSBrowser getBrowser();

    void send(int key,String f1,Object val);
}
