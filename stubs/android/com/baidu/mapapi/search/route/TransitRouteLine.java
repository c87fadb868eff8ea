/*
 * Stand-in for the Baidu map SDK's TransitRouteLine: one transit route of a TransitRouteResult.
 * The stand-in search finds no routes, so none is ever made.
 */
package com.baidu.mapapi.search.route;

public class TransitRouteLine {
}
