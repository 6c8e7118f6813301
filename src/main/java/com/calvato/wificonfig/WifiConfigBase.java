/*
 * An empty abstract base class with no members or behaviour.
 */
package com.calvato.wificonfig;

public abstract class WifiConfigBase {
}
