/*
 * Public-field holder pairing ValidState with a list of GetATicketDetailResultInfo entries.
 */
package com.mivavio.kmbb.entity;

import java.util.ArrayList;

public class GetATicketDetailResult {
	public int ValidState;
	public ArrayList<GetATicketDetailResultInfo> getATicketDetai;
}
