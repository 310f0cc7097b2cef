/*
 * Bundles AndroidModule, AlohaModule and ServiceModule so that a single graph can be built from
 * one root.
 */
package com.brimetia.aloapp.inject;

@dagger.Module(
		includes = {
            AndroidModule.class,
            AlohaModule.class,
            ServiceModule.class
		}
)

public class RootModule {

}
