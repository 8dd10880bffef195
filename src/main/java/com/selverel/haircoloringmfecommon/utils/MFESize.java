/*
 * Holds a mutable float width and height with value equality and a hash consistent with it.
 */
package com.selverel.haircoloringmfecommon.utils;

public class MFESize {
	
	public float width;
	
	public float height;
	
	public MFESize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
	public MFESize()
	{
		this(0.0f, 0.0f);
	}
	
	
	/**
	 * Compares with ==, so 0.0f matches -0.0f and a NaN dimension never matches, not even itself.
	 */
	public boolean equals(float width, float height)
	{
		return (this.width == width) && (this.height == height);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// The same reference returns true early.
		if(super.equals(obj))
			return true;
		
		if(obj == null || !(obj instanceof MFESize))
			return false;
		
		MFESize size = (MFESize) obj;
		return equals(size.width, size.height);
	}
	
	@Override
	public int hashCode()
	{
		// Adding 0.0f turns -0.0f into 0.0f, so sizes that equals matches hash alike.
		return 31 * Float.hashCode(width + 0.0f) + Float.hashCode(height + 0.0f);
	}
}
