package com.braretro.oms.exchange;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.DirectedRelationVO;
import com.braretro.oms.olapi.beans.GlobalID;
import com.braretro.oms.olapi.beans.InstanceLinkVO;

import java.util.Collection;
import java.util.HashMap;

public class DataExchangeInstance extends DataInstance {
  boolean ref;
  String[] keyField; // a list of properties or fields (for tables) used to
  // identify this instance, a bit like unique keys in SQL.
  String[] keyrel;  // a list of relationships from parent instances to this one
  // that can be used to identify this object.
  private HashMap<DirectedRelationVO, InstanceLinkVO> instanceLinks
      = new HashMap<DirectedRelationVO, InstanceLinkVO>();

  public DataExchangeInstance() {
  }
  public boolean isRef() {
    return ref;
  }
  public void setRef(boolean ref) {
    this.ref = ref;
  }
  public void compress() {
    setPropertyNames(null);
    setValuesClassNames(null);
    // Tables also drop their type, which uncompress() later uses as the marker for restoring them.
    if ( getType() != null && getType().equals("TABLE")) {
      setClassnames(null);
      setOriginalNames(null);
      setType(null);
    }
  }
  public void uncompress(ClassVO classvo) {
    setPropertyNames(classvo.getPropertyNames());
    setValuesClassNames(classvo.getJavaClassNames());
    // A null type marks a table compressed by compress(), so its type and per-property class names
    // must be rebuilt.
    if ( getType() == null) {
      setType("TABLE");
      String[] ccn = new String[getPropertyCount()];
      for(int i =0; i < getPropertyCount(); i++) {
        // Every column of a table shares the instance's own class name.
        ccn[i] = getClassname();
      }
      setClassnames(ccn);
    }
  }
  public int getKeyFieldCount() {
    // Null key fields count as none, but getKeyField(int) still indexes the raw array.
    if ( keyField == null) return 0;
    return keyField.length;
  }
  public String getKeyField(int i) {
    return keyField[i];
  }
  public String[] getKeyField() {
    return keyField;
  }
  public void setKeyField(String[] keyfield) {
    this.keyField = keyfield;
  }
  public String[] getKeyRel() {
    return keyrel;
  }
  public void setKeyRel(String[] keyrel) {
    this.keyrel = keyrel;
  }

  /**
   * Returns the links of this instance to other objects, one entry per
   * relationship through which they are linked.
   */
  public Collection<InstanceLinkVO> getLinkedObjs() {
    // Returns a live view of the map's values, not a copy.
    return instanceLinks.values();
  }
  public void setLinkedObjs(HashMap<DirectedRelationVO, InstanceLinkVO> linked) {
    this.instanceLinks = linked;
  }
  public void addLinkTo(GlobalID linkedId, DirectedRelationVO linkedThroughRel){
    // Keeps one link entry per relationship; later ids through the same relationship join the
    // existing entry.
    InstanceLinkVO ilvo = instanceLinks.get(linkedThroughRel);
    if (ilvo == null) {
      ilvo = new InstanceLinkVO(linkedThroughRel);
      instanceLinks.put(linkedThroughRel, ilvo);
    }
    ilvo.addLinkedId(linkedId);
  }

  public HashMap<DirectedRelationVO, InstanceLinkVO> getInstanceLinks() {
    return instanceLinks;
  }

  public void setInstanceLinks(HashMap<DirectedRelationVO, InstanceLinkVO> instanceLinks) {
    this.instanceLinks = instanceLinks;
  }
}
