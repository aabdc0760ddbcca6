// Stand-in for the Baidu map SDK's overlay-kind enum (obfuscated name e): only the kinds the tree's
// Dot overlay and the map stand-in's markers and route lines use.
package com.baidu.platform.comapi.map;

public enum e {
	dot, marker, polyline
}
