/*
 * Defines one integer action code, held in the nested Actions class.
 */
package com.evravan.hstouchhs4;

public class ActionHandler {
	
	public class Actions{
		
		
		public static final int TRANSITION_SCREEN = 60;
	
	
	
	
	}
	

}
