// Stand-in for the Baidu map SDK's overlay description (only markers are drawn by this stand-in).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
