/*
 * Local batch base type that adds nothing but an empty main to the shared olapi BatchBase.
 */
package com.braretro.omcrm.batch;

public class BatchBase extends com.braretro.oms.olapi.BatchBase{

    public static void main(String[] args) {

    }

}
