// Stand-in for the AppDynamics agent's build marker (not served by the registry): set by instrumented classes.
package com.appdynamics.eumagent.runtime;

public final class BuildInfo {
    public static boolean appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef;

    private BuildInfo() {
    }
}
