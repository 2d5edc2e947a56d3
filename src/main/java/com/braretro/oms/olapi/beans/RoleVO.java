package com.braretro.oms.olapi.beans;

/**
 * Modela los objetos Rol.
 * Especifica la presencia de un vinculo oneway entre 2 clases
 * forward indica el sentido de la navegación
 */
public class RoleVO extends XMLBean
{
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_ROLE = "default";
    /**
     * These static fields hide XMLBean.CLASSNAME and CLASSTYPE rather than override them. Code
     * that reads them through an XMLBean reference gets the base values.
     */
    public static String CLASSTYPE = "TABLE";
    public static String CLASSNAME = "OMS_SCH_ROLE";

    private int rel_id;
    private long desc_id;
    private boolean forward; //sentido de la navegación

    public RelationVO relvo;
    public ClassVO classvo;
    public ClassVO destclassvo;

    public long getDesc_id(){ return this.desc_id; }
    public void setDesc_id(long _desc_id){ this.desc_id=_desc_id; }
    public boolean isForward(){ return this.forward; }
    public void setForward(boolean _forward){ this.forward=_forward; }
    public int getRel_id(){ return this.rel_id; }
    public void setRel_id(int _rel_id){ this.rel_id=_rel_id; }
}
