/*
 * Holds an action type and two parameter strings, all set once by the constructor.
 */
package com.evravan.hstouchhs4.component;

public class ClientAction {
	public ClientAction(String _actionType, String _param1, String _param2)
	{
		actionType = _actionType;
		param1 = _param1;
		param2 = _param2;
	}
	public String actionType;
	public String param1;
	public String param2;
}
