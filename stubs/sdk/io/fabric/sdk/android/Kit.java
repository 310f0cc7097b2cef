// Stand-in for Fabric (Kit): a component that Fabric.with starts; Fabric's services can't be had here.
package io.fabric.sdk.android;

public abstract class Kit {
}
