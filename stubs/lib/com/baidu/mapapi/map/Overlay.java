// Stand-in for the Baidu map SDK's overlay: something added to the map that can be removed again.
package com.baidu.mapapi.map;

public abstract class Overlay {
	public abstract void remove();
}
