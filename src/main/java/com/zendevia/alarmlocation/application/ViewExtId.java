/*
 * Declares three integer field ids, numbered 0, 1 and 2, shared by implementing classes.
 */
package com.zendevia.alarmlocation.application;

public interface ViewExtId {
	
	public static final int FIELD_0_ID = 0;
	
	public static final int FIELD_1_ID = 1;
	
	public static final int FIELD_2_ID = 2;
	
}
