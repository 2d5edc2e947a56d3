/*
 * Shared constants: integer processing states used, for example, as an action item's status, and
 * wfo statuses as text names with matching integer codes.
 */
package com.braretro.oms.blapi;

public interface Status {
  
  /**
   * The codes run from 0 to 5, with SUCCESS at 2 and FAILED at 5.
   */
  public static final int STATUS_NEW                  = 0;
  public static final int STATUS_PROCESSING           = 1;
  public static final int STATUS_SUCCESS              = 2;
  public static final int STATUS_PENDING_REPROCESSING = 3;
  public static final int STATUS_REPROCESSING         = 4;
  public static final int STATUS_FAILED               = 5;
  
  public static final java.lang.String WFOSTATUS_OPEN_ASSIGNED         = "open-assigned";
  public static final java.lang.String WFOSTATUS_OPEN_DISPATCHED       = "open-dispatched";
  public static final java.lang.String WFOSTATUS_OPEN_REJECTED         = "open-rejected";
  public static final java.lang.String WFOSTATUS_OPEN_FINISHED         = "open-finished";
  public static final java.lang.String WFOSTATUS_CLOSED                = "closed";
  public static final java.lang.String WFOSTATUS_DRAFT                 = "draft";
  /**
   * The integer codes do not follow the order the strings are declared in: draft is 1,
   * open-assigned is 2 and closed is 6.
   */
  public static final int WFOSTATUS_DRAFT_VALUE                        = 1;
  public static final int WFOSTATUS_OPEN_ASSIGNED_VALUE                = 2;
  public static final int WFOSTATUS_OPEN_DISPATCHED_VALUE              = 3;
  public static final int WFOSTATUS_OPEN_REJECTED_VALUE                = 4;
  public static final int WFOSTATUS_OPEN_FINISHED_VALUE                = 5;
  public static final int WFOSTATUS_CLOSED_VALUE                       = 6;
  public static final String LIST_WFO_STATUS                           = "wfo_status";

}
