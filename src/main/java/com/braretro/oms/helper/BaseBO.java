/*
 * Empty base class that the business-object helpers in this package extend.
 */
package com.braretro.oms.helper;

public class BaseBO {
}
