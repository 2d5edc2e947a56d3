/*
 * Holds one relation between a source class field and a destination class field: its type code,
 * class names and ids, link-table columns, labels and roles. A relation is filled in through
 * setters, or parsed from an adhoc name by the string constructor. getInverse builds a mirror
 * object with the two ends swapped and the ids negated, and it also stores the derived inverse
 * name on this object. Equality and hashing both rest on the toString key, so two objects with the
 * same classes and fields are equal whatever their ids.
 */
package com.braretro.oms.olapi.beans;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

public class RelationVO extends XMLBean {

    public static String CLASSTYPE = "TABLE";
    public static String CLASSNAME = "OMS_SCH_RELATION";
    /**
     * Type codes kept in relType; getInverse pairs M2O with O2M and O2OP with O2OF, and keeps M2M
     * as M2M.
     */
    public static final int RELTYPE_O2OP = 1;
    public static final int RELTYPE_O2OF = 2;
    public static final int RELTYPE_O2M = 3;
    public static final int RELTYPE_M2O = 4;
    public static final int RELTYPE_M2M = 5;
    /**
     * Stays 0 after the no-argument constructor until setRelType is called, and 0 matches none of
     * the RELTYPE constants.
     */
    private int relType;
    private String srcField;
    private String destField;
    private String m2mTable;
    private String m2mSrcField;
    private String m2mDestField;
    private String m2mSrcRoleField;
    private String m2mDstRoleField;
    private String m2mRelIdField;
    private String flags;
    private String srcClassName;
    private String destClassName;
    private long destClassId;
    private long relId;
    private long srcClassId;
    private boolean adhoc;
    private boolean isInverse;
    /**
     * Replaced by a fresh array on every addRole call, so callers holding an earlier array do not
     * see later roles.
     */
    private RoleVO[] roleVOs;
    /**
     * Filled lazily by getInverse when null, then reused on later calls.
     */
    private String invName;

    public String getInvName() {
        return invName;
    }

    public void setInvName(String inv_name) {
        invName = inv_name;
    }

    public long getInvDescId() {
        return invDescId;
    }

    public void setInvDescId(long invDescId) {
        this.invDescId = invDescId;
    }

    public RoleVO[] getRoleVOs() {
        return roleVOs;
    }

    public void setRoleVOs(RoleVO[] roleVOs) {
        this.roleVOs = roleVOs;
    }

    public RelationVO() {
        super();
    }

    // Creates an adhoc relation from a name of the form "Class.field-->Class.field"
    public RelationVO(String adhocRelationName) {
        super();
        String classfield1, classfield2;
        classfield1 = adhocRelationName.substring(0, adhocRelationName.indexOf("-->"));
        classfield2 = adhocRelationName.substring(adhocRelationName.indexOf("-->") + 3);
        this.setName(adhocRelationName);
        this.setSrcClassName(classfield1.substring(0, classfield1.indexOf(".")));
        this.setSrcField(classfield1.substring(classfield1.indexOf(".") + 1));
        this.setDestClassName(classfield2.substring(0, classfield2.indexOf(".")));
        this.setDestField(classfield2.substring(classfield2.indexOf(".") + 1));
        // Defaults to M2O and switches to O2M only when the source field is "id" or "oid" and the
        // destination field is neither; so "Customer.id-->Order.cust_id" becomes O2M, while
        // "A.id-->B.oid" stays M2O.
        relType = RelationVO.RELTYPE_M2O;
        if ((srcField.equals("id") || srcField.equals("oid")) && !(destField.equals("id") || destField.equals("oid"))) {
            relType = RelationVO.RELTYPE_O2M;
        }
        this.setAdhoc(true);
    }

    /**
     * Widens the int to long; the long overload further down stores the value as given.
     */
    public void setRelId(int relId) {
        this.relId = (long) relId;
    }

    public long getRelId() {
        return relId;
    }

    public void setRelType(int relType) {
        this.relType = relType;
    }

    public int getRelType() {
        return relType;
    }

    public void setSrcClassId(long srcClassId) {
        this.srcClassId = srcClassId;
    }

    public long getSrcClassId() {
        return srcClassId;
    }

    public void setSrcField(String srcField) {
        this.srcField = srcField;
    }

    public String getSrcField() {
        return srcField;
    }

    public void setDestClassId(long destClassId) {
        this.destClassId = destClassId;
    }

    public long getDestClassId() {
        return destClassId;
    }

    public void setDestField(String destField) {
        this.destField = destField;
    }

    public String getDestField() {
        return destField;
    }

    public void setM2mTable(String m2mTable) {
        this.m2mTable = m2mTable;
    }

    public String getM2mTable() {
        return m2mTable;
    }

    public void setM2mSrcField(String m2mSrcField) {
        this.m2mSrcField = m2mSrcField;
    }

    public String getM2mSrcField() {
        return m2mSrcField;
    }

    public void setM2mDestField(String m2mDestField) {
        this.m2mDestField = m2mDestField;
    }

    public String getM2mDestField() {
        return m2mDestField;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getFlags() {
        return flags;
    }

    public void setSrcClassName(String srcClassName) {
        this.srcClassName = srcClassName;
    }

    public String getSrcClassName() {
        return srcClassName;
    }

    public void setDestClassName(String destClassName) {
        this.destClassName = destClassName;
    }

    public String getDestClassName() {
        return destClassName;
    }

    public String getM2mDstRoleField() {
        return m2mDstRoleField;
    }

    public void setM2mDstRoleField(String dstRoleField) {
        m2mDstRoleField = dstRoleField;
    }

    public String getM2mSrcRoleField() {
        return m2mSrcRoleField;
    }

    public void setM2mSrcRoleField(String srcRoleField) {
        m2mSrcRoleField = srcRoleField;
    }

    public boolean isAdhoc() {
        return adhoc;
    }

    public void setAdhoc(boolean adhoc) {
        this.adhoc = adhoc;
    }

    public String getM2mRelIdField() {
        // Falls back to the column name "rel_id" whenever no field name has been set.
        return m2mRelIdField != null ? m2mRelIdField : "rel_id";
    }

    public void setM2mRelIdField(String relIdField) {
        m2mRelIdField = relIdField;
    }

    public void setRelId(long relId) {
        this.relId = relId;
    }

    /**
     * Copies the existing roles plus r into a new array one longer; duplicates are not checked,
     * and a null r is stored like any other entry.
     */
    public void addRole(RoleVO r) {
        if (roleVOs == null) {
            roleVOs = new RoleVO[] { r };
        } else {
            Vector v = new Vector();
            v.addAll(Arrays.asList(roleVOs));
            v.add(r);
            roleVOs = new RoleVO[v.size()];
            v.toArray(roleVOs);
        }
    }

    public RoleVO[] findRoles() {
        return roleVOs;
    }

    /**
     * Negating getId and relId marks the result as the reverse side, since isInverse reads the
     * sign of relId; inverting an inverse negates them back to the original values.
     */
    public RelationVO getInverse() {
        RelationVO relvo = new RelationVO();
        relvo.setId(-this.getId());
        relvo.setRelId(-relId);
        if (getId() < 0) this.setInverse(true);
        relvo.setInverse(!this.isInverse());
        // The name is split on "@" if present, otherwise on "-->"; StringTokenizer treats each
        // character of the delimiter as a separator, so "A.x-->B.y" yields tokens "A.x" and "B.y"
        // and gives "B.y-->A.x". If the name contains neither delimiter, invName stays null.
        if (invName == null) {
            StringTokenizer st = null;
            String c = "@";
            if (this.getName().contains(c)) st = new StringTokenizer(this.getName(), c);
            else {
                c = "-->";
                if (st == null && this.getName().contains(c)) st = new StringTokenizer(this.getName(), c);
            }

            if (st != null) {
                String s1 = st.nextToken();
                invName = st.nextToken() + c + s1;
            }
        }
        relvo.setName(invName);
        relvo.setInvName(this.getName());
        // Labels, comments and description ids swap with their inverse counterparts, so each side
        // keeps the other side's text for round trips.
        relvo.setDescId(this.invDescId);
        relvo.setInvDescId(this.getDescId());
        relvo.setLabel(this.invLabel);
        relvo.setInvLabel(this.label);
        relvo.setComments(this.invComments);
        relvo.setInvComments(this.comments);
        relvo.srcField = this.destField;
        relvo.destField = this.srcField;
        relvo.srcClassName = this.destClassName;
        relvo.destClassName = this.srcClassName;
        relvo.srcClassId = this.destClassId;
        relvo.destClassId = this.srcClassId;
        relvo.m2mTable = this.m2mTable;
        relvo.m2mRelIdField = this.m2mRelIdField;
        // The link-table columns swap ends, while m2mTable and m2mRelIdField are shared unchanged.
        relvo.m2mSrcField = this.m2mDestField;
        relvo.m2mDestField = this.m2mSrcField;
        relvo.m2mSrcRoleField = this.m2mDstRoleField;
        relvo.m2mDstRoleField = this.m2mSrcRoleField;
        // A type code outside the five constants leaves the inverse at the int default 0.
        if (getRelType() == RelationVO.RELTYPE_M2O) relvo.relType = RelationVO.RELTYPE_O2M;
        else if (getRelType() == RelationVO.RELTYPE_O2M) relvo.relType = RelationVO.RELTYPE_M2O;
        else if (this.getRelType() == RelationVO.RELTYPE_O2OP) relvo.relType = RelationVO.RELTYPE_O2OF;
        else if (this.getRelType() == RelationVO.RELTYPE_O2OF) relvo.relType = RelationVO.RELTYPE_O2OP;
        else if (this.getRelType() == RelationVO.RELTYPE_M2M) relvo.relType = RelationVO.RELTYPE_M2M;
        return relvo;
    }

    public String toString() {
        return srcClassName + "." + srcField + "@" + destClassName + "." + destField;
    }

    /**
     * Compares only the toString keys, so ids, relType and labels do not take part in equality.
     */
    public boolean equals(RelationVO r) {
        if (this.toString().equals(r.toString())) return true;
        return false;
    }

    public boolean equals(Object o) {
        return o instanceof RelationVO && equals((RelationVO) o);
    }

    /**
     * Hashes the same key that equals compares, which keeps both consistent when these objects are
     * used in hash-based collections.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Derived only from the sign of relId; for example relId 7 reports false and its getInverse
     * copy, with relId -7, reports true.
     */
    public boolean isInverse() {
        if ((this.getRelId() < 0)) return true;
        else return false;
    }

    public void setInverse(boolean isInverse) {
        this.isInverse = isInverse;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String string) {
        label = string;
    }

    /**
     * Inverse-side description id, label and comments; getInverse moves them into the primary
     * slots of the mirror.
     */
    private long invDescId;
    private String label;
    private String comments;
    private String invLabel;
    private String invComments;

    public String getComments() {
        return comments;
    }

    public void setComments(String string) {
        comments = string;
    }

    public String getInvComments() {
        return invComments;
    }

    public String getInvLabel() {
        return invLabel;
    }

    public void setInvComments(String string) {
        invComments = string;
    }

    public void setInvLabel(String string) {
        invLabel = string;
    }

}
