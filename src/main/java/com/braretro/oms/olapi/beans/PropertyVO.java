package com.braretro.oms.olapi.beans;

import com.braretro.oms.olapi.DataException;
import com.braretro.util.ArgumentTokenizer;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * PropertyVO.java
 *
 * Property VO bean to represent a single property metadata object.
 * A PropertyVO belongs to it's classVO.
 *
 */
public class PropertyVO extends XMLBean
{
    private static final long serialVersionUID = 1L;

	/**
	 * CLASSTYPE and CLASSNAME are non-final statics shared by all users of the class.
	 */
	public static String CLASSTYPE = "TABLE";
	public static String CLASSNAME = "OMS_SCH_PROPERTY";

	/**
	 * table name
	 * @var String
	 */
	private String originalTable;

	/**
	 * column name
	 * @var String
	 */
	private String originalName;

	/**
	 * a referral to ClassVO module
	 * @var long
	 */
	private long classId;

	/**
	 * java class name
	 * @var String
	 */
	private String javaClassName;

	/**
	 * size for a field
	 * @var int
	 */
	private int size;

	/**
	 * type1 for a field
	 * @var int
	 */
	private int type1;

	/**
	 * SQL type
	 * @var int
	 */
	private int sqlType;

	/**
	 * Type2 for a field
	 * @var String
	 */
	private String type2;

	/**
	 * Generic int flags for a property.
	 */
	private int flags;

	/**
	 * Flag shows if the property has OMS metadata.
	 */
	private boolean hasOMSMetadata;

	private String validation;

	private String aggregationFn;

    public PropertyVO()
    {
        super();
    }

    /**
     * Returns the class id and the name of the property
     * @return String classId.name
     */
    @Override
	public String toString()
    {
        // Format is classId.name, e.g. "12.code". The DataException messages from getListName and
        // getListLevel use this text.
        return this.getClassId()+"."+this.getName();
    }
    /**
     * @return Returns the size.
     */
    public int getSize()
    {
        return this.size;
    }

    public String getValidation()
    {
        return this.validation;
    }

    public void setValidation(String val)
    {
        this.validation=val;
    }
    /**
     * @param size The size to set.
     */
    public void setSize(int size)
    {
        this.size = size;
    }
    /**
     * @return Returns the type.
     */
    public int getType1()
    {
        return this.type1;
    }
    /**
     * @param type The type to set.
     */
    public void setType1(int type)
    {
        this.type1 = type;
    }
    /**
     * @return Returns the java class name
     */
    public String getJavaClassName()
    {
        return javaClassName;
    }
    /**
     * @param javaClassName The java class name to set.
     */
    public void setJavaClassName(String javaClassName)
    {
        this.javaClassName = javaClassName;
    }
    /**
     * @param type SQL type
     */
    public void setSqlType(int type)
    {
        this.sqlType = type;
    }

    /**
     * @return Returns the SQL type.
     */
    public int getSqlType()
    {
        return this.sqlType;
    }

    /**
     * @param type second type
     */
    public void setType2(String type)
    {
        this.type2 = type;
    }

    /**
     * @return Returns the second type.
     */
    public String getType2()
    {
        return this.type2;
    }

    /**
     * Only properties with type1 == 1 (lists) name a list. The name is the LIST_NAME argument
     * parsed from type2. A parsing exception is printed and yields null; it is not rethrown.
     */
    public String getListName() throws DataException
    {
        if (this.getType1()==1)
        {
            try {
                return ArgumentTokenizer.getArg(this.getType2(),"LIST_NAME");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            throw new DataException("Expected Property Type List (1), but is "+this.getType1()+" for "+this.toString());
        }
    }

    public int getListLevel() throws DataException
    {
        // type2 is parsed before the type check. A non-list property without a LEVEL argument
        // therefore returns -1 instead of throwing DataException.
        String slevel = ArgumentTokenizer.getArg(this.getType2(),"LEVEL");
        if (slevel==null || slevel.length()==0)
                    return -1;
        if (this.getType1()==1)
        {
            try {
                // A non-numeric LEVEL such as "two" prints the stack trace and returns -1, the
                // same result as a missing level.
                return Integer.parseInt(slevel);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        else
        {
            throw new DataException("Expected Property Type List (1), but is "+this.getType1()+" for "+this.toString());
        }
    }

    /**
     * @return Returns the classId.
     */
    public long getClassId()
    {
        return this.classId;
    }
    /**
     * @param classId The classId to set.
     */
    public void setClassId(long classId)
    {
        this.classId = classId;
    }

    /**
     * @return Returns the flags.
     */
    public int getFlags()
    {
        return this.flags;
    }
    /**
     * @param flags The flags to set.
     */
    public void setFlags(int flags)
    {
        this.flags = flags;
    }

	@Override
	public void copyToInstance(DataInstance di)
	{
		// The superclass writes the common bean columns first. The property columns follow:
		// searchable comes from the generic attributes, and size is written under the column name
		// "length".
		super.copyToInstance(di);
		di.setValue("class_id",new Long(this.classId));
		di.setValue("ord",new Integer(this.getOrd()));
		di.setValue("sqltype",new Integer(this.sqlType));
		di.setValue("type1",new Integer(this.type1));
		di.setValue("type2",this.type2);
		di.setValue("searchable",Boolean.valueOf(this.isSearchable()));
		di.setValue("length",new Integer(this.size));
		di.setValue("flags",new Integer(this.flags));
		di.setValue("aggregation_fn",this.aggregationFn);
		di.setValue("validation",this.validation);
	}

	@Override
	public void updateFromInstance(Instance di)
	{
		super.updateFromInstance(di);
		// Column types are fixed: class_id is Long; ord, type1, length and flags are Integer;
		// searchable is Boolean; sqltype is parsed to int from its text, so a String read from the
		// database and the Integer of copyToInstance both do. A null in any of these, or a value of
		// another type, throws.
		this.setClassId(((Long)di.getValue("class_id")).longValue());
		this.setOrd(((Integer)di.getValue("ord")).intValue());
		this.setSqlType(Integer.parseInt(di.getValue("sqltype").toString()));
		this.setType1(((Integer)di.getValue("type1")).intValue());
		this.setType2((String)di.getValue("type2"));
		this.setSearchable(((Boolean)di.getValue("searchable")).booleanValue());
		this.setSize(((Integer)di.getValue("length")).intValue());
		this.setFlags(((Integer)di.getValue("flags")).intValue());
		this.setValidation((String)di.getValue("validation"));
		this.setAggregationFn((String)di.getValue("aggregation_fn"));
	}

	public String getOriginalTable()
	{
		return originalTable;
	}

	public void setOriginalTable(String originalTable)
	{
		this.originalTable = originalTable;
	}

	public String getOriginalName()
	{
		return originalName;
	}

	public void setOriginalName(String originalName)
	{
		this.originalName = originalName;
	}

	public boolean isHasOMSMetadata()
	{
		return hasOMSMetadata;
	}

	public void setHasOMSMetadata(boolean hasOMSMetadata)
	{
		this.hasOMSMetadata = hasOMSMetadata;
	}

	@Override
	public void export2csv(Writer w) throws IOException
	{
		// One semicolon-separated line per property, in fixed order:
		// PROPERTY;id;classId;ord;name;label;originalTable;originalName;flags;sqlType;size;type1;type2;searchable;aggregationFn.
		// Null fields print as the text null.
		w.write("PROPERTY;"+this.getId()+";"+this.getClassId()+";"+this.getOrd()+";"+this.getName()+";"+this.getLabel()+";"+this.getOriginalTable()+";"+this.getOriginalName()+";"+this.getFlags()+";"+this.getSqlType()+";"+this.getSize()+";"+this.getType1()+";"+this.getType2()+";"+this.isSearchable()+";"+this.getAggregationFn()+"\n");
	}


	/**
	 * Sets searchable attribute.
	 *
	 * @param flag The searchable to set.
	 */
	public void setSearchable(boolean flag)
	{
        GenAttr ga = this.getGenericAttr();
        if (ga==null)
    	 {
        	 ga = new GenAttr();
        	 this.setGenericAttr(ga);
         }
         // Stored as a Boolean, which isSearchable casts back when reading.
         ga.put(GenAttr.GEN_ATTR_B_SEARCHABLE,Boolean.valueOf(flag));
	 }

    /**
     * Return attribute searchable.
     *
     * @return searchable attribute
     */
	public boolean isSearchable()
	{
        // Reads false when there are no generic attributes or when the searchable key is absent.
        GenAttr ga = this.getGenericAttr();
        if (ga==null)
        {
            return false;
        }
        else
        {
            if (ga.containsKey(GenAttr.GEN_ATTR_B_SEARCHABLE))
            {
                return ((Boolean)ga.get(GenAttr.GEN_ATTR_B_SEARCHABLE)).booleanValue();
            }
            else
            {
                return false;
            }
        }
	}

	public String getAggregationFn()
	{
		return aggregationFn;
	}

	public void setAggregationFn(String aggregationFn)
	{
		this.aggregationFn = aggregationFn;
	}

    public void refreshLabels(HashMap<Long,DescriptionVO> descriptionsMap)
    {
        // Refreshes only this property's own label.
        this.refreshMyLabel(descriptionsMap);
    }
}
