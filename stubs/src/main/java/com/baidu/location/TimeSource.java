// Stand-in for the Baidu location SDK's time-source type that TimeSync implements; nothing calls
// through it, so it declares no members.
package com.baidu.location;

interface TimeSource {
}
