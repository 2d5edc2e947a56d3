package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.beans.GenAttr;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.sql.ResultSetMetaData;

import org.apache.log4j.Logger;

/**
 * A Property (of a Class) is abstract representation of an entity attribute
 * from a physical model in a general reference DB datamodel.
 * The object hold in memory some of the metadata thay may be useful,
 * and functions to manage caching and attribute value mapping.
 */
abstract class AbstractDataProperty implements Property {
    /** the column name */
    String name;
    /** the column original table */
    String originalTable;
    /** the column title for the GUI */
    String title;
    /** the column index (original position in schema) */
    int index;
    /** column length for data manipulation */
    int size;
    /** Value for sql null */
    int nullable;
    /** Flag for Property a pimary key element */
    boolean primaryKey;
    /* column flags */
    boolean autoincrement;
    boolean searchable;
    boolean caseSensitive;
    boolean readOnly;
    boolean signed;
    /** synch flag refers to memory/DB status:<ul>
     *   <li> S=> syncronized</li>
     *   <li> M=> modified, locally changed</li>
     *   <li> N=> not in DB</li>
     *   <li> D=> to be deleted.</li>
     *   </ul>
     */
    String synch;
    /** the column JAVA CLASS NAME for the mapping */
    String javaClassName;
    /** the original type of the column*/
    int sqlType;
    /** the current type of the column for mapping*/
    int type;
    /** the simplified value for type */
    int type1;
    /** the simplified description in plain english for type*/
    String type2;
    /** the column value for staging*/
    Object value;
    /**
     * logger
     */
    Logger logger;
    /**
     * initialize the Property logger
     */
    protected void init() {
      logger=Logger.getLogger(this.getClass());
    }
    public String toString() {
        return "DataProperty (Index,Name,Title,Type): ("+index+"/"+name+"/"+title+"/"+type+")\n";
    }
    // -----------------------------------------------------------------------
    // Getters/Setters
    // -----------------------------------------------------------------------
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
        if(synch=="S") synch="M";
    }
    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
        if(synch=="S") synch="M";
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if(synch=="S") synch="M";
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
        if(synch=="S") synch="M";
    }
    public int getType() {
        return type;
    }
    public String getJavaClassName() {
        return javaClassName;
    }
    public void setType(int type) {
        this.type = type;
        if(synch=="S") synch="M";
    }
    public void setType1(int t) {
        type1=t;
        if(synch=="S") synch="M";
    }
    public Object getValue() {
        return value;
    }
    /**
     * setValue: store the object
     */
    public void setValue(Object obj) {
        value=obj;
    }
    /**
     * getSynch returns the latest syncrinisation flag modified:<ul>
     *   <li> S=> syncronized</li>
     *   <li> M=> modified, locally changed</li>
     *   <li> N=> not in DB</li>
     *   <li> D=> to be deleted.</li>
     *   </ul>
     */
    public String getSynch() {
        return synch;
    }
    /**
     * setSynch sets the syncronisation flag on the property
     */
    public void setSynch(String status) {
        synch=status;
    }
    public int getNullable() {
        return nullable;
    }
    public boolean isReadOnly() {
        return readOnly;
    }
    public boolean isSearchable() {
        return searchable;
    }
    public boolean isAutoincrement() {
        return autoincrement;
    }
    public boolean isCaseSensitive() {
        return caseSensitive;
    }
    public boolean isSigned() {
        return signed;
    }
    public void setSearchable(boolean b) {
        searchable=b;
    }
    public void setReadOnly(boolean b) {
        readOnly=b;
    }
    public void setNullable(int i) {
        nullable=i;
    }
    public void setCaseSensitive(boolean b) {
        caseSensitive=b;
    }
    public void setAutoincrement(boolean b) {
        autoincrement=b;
    }
    public void setType2(String s) {
    		type2=s;
    	}
    /**
     * @return the original SQL type of the column
     */
    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int i) {
        sqlType = i;
    }
    public int getType1(){
    	return type1;
    }
    public String getType2(){
    	return type2;
    }
/* (non-Javadoc)
 * @see com.braretro.oms.olapi.internal.Property#setJavaClassName(java.lang.String)
 */
public void setJavaClassName(String s) {
	javaClassName=s;
}
/* (non-Javadoc)
 * @see com.braretro.oms.olapi.internal.Property#setSigned(boolean)
 */
public void setSigned(boolean b) {
	signed=b;
}
public boolean isPrimaryKey() {
    return primaryKey;
}
public void setPrimaryKey(boolean b) {
    primaryKey=b;
}
    public void updateFromPropertyVO(PropertyVO pvo) {
        logger.debug("--> "+pvo.getName());
        name=pvo.getName();
        originalTable=pvo.getOriginalTable();
        type=pvo.getSqlType();
        sqlType=pvo.getSqlType();
        size=pvo.getSize();
        type1=pvo.getType1();
        type2=pvo.getType2();
        index=pvo.getOrd();
        if(pvo.isDirty()){if(getSynch()=="S")setSynch("M");else setSynch("N");}
        if(pvo.isErased())setSynch("D");
        // set Flag
        int flags=pvo.getFlags();
        autoincrement=PropertyFlags.isFlag(4,flags);
        caseSensitive=PropertyFlags.isFlag(16,flags);
        nullable=PropertyFlags.isFlag(2,flags)? 1: 0;
        primaryKey=PropertyFlags.isFlag(1,flags);
        readOnly=PropertyFlags.isFlag(32,flags);
        searchable=PropertyFlags.isFlag(8,flags);
        signed=PropertyFlags.isFlag(64,flags);
        logger.debug("<--");
    }
	public PropertyVO buildPropertyVO(Model dm, long classId) {
		Property p=(Property)this;
		GenAttr gas = new GenAttr();
		PropertyVO myProperty = new PropertyVO();
		int flags = 0;
		if (p.isAutoincrement()) {
		        flags = PropertyFlags.setFlag(PropertyFlags.FLAG_AUTO_INCREMENT, flags);
		}
		if (p.getNullable() == ResultSetMetaData.columnNoNulls) {
		        gas.put("nullable", new Boolean(false));
		}
		if (p.getNullable() == ResultSetMetaData.columnNullable) {
		        flags = PropertyFlags.setFlag(PropertyFlags.FLAG_NULLABLE, flags);
		}
		if (p.isCaseSensitive()) {
		        gas.put("case sensitive", new Boolean(true));
		        flags = PropertyFlags.setFlag(PropertyFlags.FLAG_CASE_SENSITIVE, flags);
		}
		if (p.isReadOnly()) {
		        gas.put("read only", new Boolean(true));
		        flags = PropertyFlags.setFlag(PropertyFlags.FLAG_READ_ONLY, flags);
		}
		if (p.isSearchable()) {
		        gas.put("searchable", new Boolean(true));
		        flags = PropertyFlags.setFlag(PropertyFlags.FLAG_SEARCHABLE, flags);
		}
		if (p.isSigned()) {
		        flags = PropertyFlags.setFlag(PropertyFlags.FLAG_SIGNED, flags);
		}
		      
		myProperty.setGenericAttr(gas);
		myProperty.setName(p.getName());
		myProperty.setOrd(p.getIndex());
		myProperty.setOriginalTable(p.getOriginalTable());
		myProperty.setOriginalName(p.getTitle());
		myProperty.setLabel(p.getTitle());
		myProperty.setSqlType(p.getType());
		myProperty.setSize(p.getSize());
		myProperty.setFlags(flags);
		myProperty.setJavaClassName(p.getJavaClassName());
		myProperty.setSize(p.getSize());
		myProperty.setClassId(classId);
		      
		return myProperty;
	}
	public String getOriginalTable() {
		return originalTable;
	}

	public void setOriginalTable(String originalTable) {
		this.originalTable=originalTable;
	}

}
