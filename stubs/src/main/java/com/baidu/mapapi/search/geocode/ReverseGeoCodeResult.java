// Stand-in for the Baidu map SDK's ReverseGeoCodeResult; the project never asks for a reverse
// geocode, so it adds nothing to SearchResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
