/*
 * Holds one description entry: a name, a domain, long and short text, a language, a comment and a
 * description id separate from the bean id. It can be filled through setters or from an Instance's
 * named properties.
 */
package com.braretro.oms.olapi.beans;

public class DescriptionVO extends XMLBean {

    public static final String DOMAIN_PROPERTY = "PROPERTY"; 
    public static final String DOMAIN_TABLE = "TABLE";

    public static String CLASSTYPE = DOMAIN_TABLE; 
    public static String CLASSNAME = "OMS_DESCRIPTION";
	                        
	private String name;
	private String domain;
	private String description;
	private String shortDesc;
	private String lang;
	private String comment;


	
	public DescriptionVO() {
	    
	}
	
	/**
	 * The "id" and "description_id" values are cast to Long and unboxed, so a missing value throws
	 * NullPointerException and another type throws ClassCastException. The domain is not read here
	 * and stays null until setDomain.
	 */
	public DescriptionVO(Instance i) {
	     setId(((Long)i.getValue("id")).longValue());
	     setDescId(((Long)i.getValue("description_id")).longValue());
	     this.name = (String)i.getValue("name");
	     this.description = (String)i.getValue("description");
	     this.shortDesc = (String)i.getValue("short_desc");
	     this.lang = (String)i.getValue("lang");
	     this.comment = (String)i.getValue("comments");
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
	
	public String getShortDesc() {
		return shortDesc;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public String getLang() {
		return lang;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return comment;
	}
		
	/**
	 * For example, id 7, description id 3, short text "S", text "D" and a null comment give
	 * "7|3:S:D:null".
	 */
	public String toString() {
		return getId() + "|" + getDescId() + ":" + shortDesc + ":" + description + ":" + comment;
	}
	
}
