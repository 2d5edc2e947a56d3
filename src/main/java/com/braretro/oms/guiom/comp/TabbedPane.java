/*
 * A tabbed pane that keeps a list of RelationVO, added with addRel and read back by position with
 * getRel. A "refresh" event refreshes every direct child that is a CLJPanelResults.
 */
package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.OMSEventListener;
import com.braretro.oms.guiom.panel.CLJPanelResults;
import com.braretro.oms.olapi.beans.RelationVO;

import java.util.Vector;

public class TabbedPane extends javax.swing.JTabbedPane implements OMSEventListener {
    public Vector tabrels=new Vector();
    
    
    public void addRel(RelationVO relvo) {
        tabrels.add(relvo);
    }
    
    public RelationVO getRel(int i) {
        // An index at or past the end returns null, but a negative index passes this check and
        // elementAt throws.
        if(tabrels!=null && i<(tabrels.size())) {
            return (RelationVO) tabrels.elementAt(i);
        }
        return null;
    }
    
    /**
     * Any other event name is ignored, and null is returned in both cases.
     */
    public String onEvent(OMSEvent e) {
        if ("refresh".equals(e.getName())) {
            for(int i =0; i < this.getComponentCount(); i++){
                if(this.getComponent(i) instanceof CLJPanelResults){
                    CLJPanelResults jpresults = (CLJPanelResults)this.getComponent(i);
                    jpresults.refresh();
                }
            }
            return null;
        } else {
            return null;
        }
    }
    
}
