/*
 * Declares no members and holds no behaviour.
 */
package com.braretro.oms.daemon;

public class ActionWorker
{
}
