/*
 * Represents a serializable category with an id, a display name, a default-or-custom flag, a
 * parent id and a subcategory, plus a flag marking whether it has been changed.
 */
package com.elnoren.document;

import java.io.Serializable;

public class Classify implements Serializable {
	private static final long serialVersionUID = -272515768853287885L;
	public String uuid;
	public String name ;
	/** 区分表示1= 默认分类，0=自定义分类 **/
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_DEFAULT = 1;
	/**
	 * Holds TYPE_DEFAULT or TYPE_CUSTOM; getDefault is true only for 1, so any other number reads
	 * as custom.
	 */
	public int isDefault = 0;
	private String fatherID;
	private String subcategory;
	private boolean isChanged = false;
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	  
    public Classify(){    	
    }
    
	public Classify(String uuid , String name){
		this.uuid = uuid  ;
		this.name = name ;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean getDefault() {
		return isDefault==1;
	}
	public void setDefault(boolean isdefault) {
		// true stores 1 and false stores 0, keeping isDefault within the two type constants.
		isDefault= isdefault==true? TYPE_DEFAULT : TYPE_CUSTOM;
	}
	public String getFatherID() {
		return fatherID;
	}
	public void setFatherID(String fatherID) {
		this.fatherID = fatherID;
	}
	public String getSubcategory() {
		return subcategory;
	}
	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
	
	/** 是否更改*/
	public boolean getChanged() {
		return isChanged;
	}
	public void setChanged(boolean change) {
		isChanged = change;
	}
	@Override
	public String toString() {
		// Returns only the name, which may be null; detailInfo gives every field.
		return name ;
	}
	
	public String detailInfo(){
		return "Classify:[uuid:"	+ uuid + ", name:"	+ name + ", isDefault:"	+ isDefault 
		+", fatherID:"+fatherID+", subcategory:" + subcategory +", isChanged:" + isChanged + "]";
	}
	
}
