// Stand-in for the Baidu search SDK's place detail result (never requested by the app).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
