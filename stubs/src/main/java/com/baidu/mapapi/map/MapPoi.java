// Stand-in for the Baidu map SDK's MapPoi, the point of interest a map tap may hit; the map stand-in
// shows no points of interest, so none is ever reported and it has no members.
package com.baidu.mapapi.map;

public class MapPoi {
}
