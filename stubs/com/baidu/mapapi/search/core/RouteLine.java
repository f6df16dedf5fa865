// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.RouteLine: one route found by
// a route search. The stand-in plans no roads: a route runs straight from its start to its end.
package com.baidu.mapapi.search.core;

public class RouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;

	protected RouteLine(RouteNode starting, RouteNode terminal) {
		this.starting = starting;
		this.terminal = terminal;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}
}
