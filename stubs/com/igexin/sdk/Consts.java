// Stand-in for the Getui push SDK's Consts: the key and codes of the broadcasts the SDK sends the app's receiver.
package com.igexin.sdk;

public class Consts {
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;
}
