// Stand-in for Fabric's Kit (not served): a service that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
