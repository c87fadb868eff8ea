/*
 * Minimal public-field holder with only ValidState and ResponseMsg.
 */
package com.mivavio.kmbb.entity;

public class InterfaceResult {

	public int ValidState;
	public String ResponseMsg;

}
