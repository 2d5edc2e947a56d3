/*
 * Keeps objects in memory keyed by GlobalID; each package-private method passes straight through
 * to one HashMap.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.GlobalID;

import java.util.HashMap;

public class DataCache {
    HashMap<GlobalID,Object> dataCache = new HashMap<GlobalID,Object>(1000);

    boolean containsKey(GlobalID key){
        return dataCache.containsKey(key);
    }
    /**
     * Replaces any value under an equal key and returns the old one, or null.
     */
    Object put(GlobalID key, Object data){
        return dataCache.put(key, data);
    }

    Object get(GlobalID key){
        return dataCache.get(key);
    }
}
