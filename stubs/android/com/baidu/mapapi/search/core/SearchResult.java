/*
 * Stand-in for the Baidu map SDK's SearchResult: the base of the search results, carrying the
 * error code the app checks.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error;
}
