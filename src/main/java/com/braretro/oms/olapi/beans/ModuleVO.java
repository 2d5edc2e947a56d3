/*
 * Holds a module's class, service and view beans in three vectors, along with a version and a
 * timestamp. The add methods append one non-null bean at a time. The array setters replace a whole
 * vector. Each getter returns a new array holding the vector's current contents.
 */
package com.braretro.oms.olapi.beans;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;

public class ModuleVO extends XMLBean
{
    private static final long serialVersionUID = 1L;
    private String name;
	private Vector<ServiceVO> serviceVOs;
	private Vector<ViewVO> viewVOs;
	/**
	 * Class beans are created here and views and services in the constructor, so all three vectors
	 * are non-null from construction on.
	 */
	private Vector<ClassVO> classVOs = new Vector<ClassVO>();
	private int version;
	Timestamp ts;
	
    public ModuleVO()
    {
        super();
        this.viewVOs   = new Vector<ViewVO>();
        this.serviceVOs= new Vector<ServiceVO>();
    }
    /**
     * @return Returns the classVOs.
     */
    public ClassVO[] getClassVOs()
    {
        // The array is sized to the current count and then filled, so resizing it leaves the
        // vector unchanged, but both share the same bean references.
        ClassVO[] ret = new ClassVO[this.classVOs.size()];
        this.classVOs.copyInto(ret);
            
        return ret;
    }
    /**
     * 
     * @return svcs
     */
    public ServiceVO[] getServiceVOs()
    {
        ServiceVO[] ret = new ServiceVO[this.serviceVOs.size()];
        this.serviceVOs.copyInto(ret);
        return ret;
    }
    
    /**
     * 
     * @return views
     */
    public ViewVO[] getViewVOs()
    {
        ViewVO[] ret = new ViewVO[this.viewVOs.size()];
        this.viewVOs.copyInto(ret);
        return ret;
    }
    /**
     * 
     * @param clsvo
     */
    public void addClassVO(ClassVO clsvo)
    {
        // Null beans are dropped without notice here, unlike the array setters, which copy nulls
        // in as given.
        if (clsvo != null)
        	this.classVOs.add(clsvo);
    }
    
    public void addServiceVO(ServiceVO svcvo)
    {
        if (svcvo != null)
        	this.serviceVOs.add(svcvo);
    }

    public void addViewVO(ViewVO viewvo)
    {
        if (viewvo != null)
        	this.viewVOs.add(viewvo);
    }
    
    /**
     * @param clsvos The classVOs to set.
     */
    public void setClassVOs(ClassVO[] clsvos)
    {
        // A new vector is assigned before the loop, so a null array throws only after the old
        // contents are already gone.
        this.classVOs = new Vector<ClassVO>();
        for (int i=0;i<clsvos.length;i++)
        {
            this.classVOs.add(clsvos[i]);
        }
    }
    
    
    /**
     * 
     * @param svcs
     */
    public void setServiceVOs(ServiceVO[] svcs)
    {
        this.serviceVOs = new Vector<ServiceVO>();
        for (int i=0;i<svcs.length;i++)
        {
            this.serviceVOs.add(svcs[i]);
        }
    }
    
    /**
     * 
     * @param views
     */
    public void setViewVOs(ViewVO[] views)
    {
        this.viewVOs = new Vector<ViewVO>();
        for (int i=0;i<views.length;i++)
        {
            this.viewVOs.add(views[i]);
        }
    }
    
    /**
     * @param version The version to set.
     */
    public void setVersion(int version)
    {
        this.version = version;
    }
    /**
     * @param ts The ts to set.
     */
    public void setTimestamp(Timestamp ts)
    {
        this.ts = ts;
    }


    public void refreshLabels(HashMap<Long,DescriptionVO> descriptionsMap)
    {
        this.refreshMyLabel(descriptionsMap);
    }
    
    
    
}
