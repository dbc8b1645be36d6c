/*
 * Plain stand-in for Fabric's Kit: the base of the services that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
