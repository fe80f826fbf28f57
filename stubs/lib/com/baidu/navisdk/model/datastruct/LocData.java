// Stand-in for the Baidu navigation location data type (never sent by the stand-in).
package com.baidu.navisdk.model.datastruct;

public class LocData {
}
