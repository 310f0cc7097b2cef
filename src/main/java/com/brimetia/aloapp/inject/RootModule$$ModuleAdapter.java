package com.brimetia.aloapp.inject;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and provides a way to create
 * instances of {@link RootModule} and the entry
 * points map.
 */
public final class RootModule$$ModuleAdapter extends ModuleAdapter<RootModule> {
  private static final String[] INJECTS = {

  };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {
      AndroidModule.class,
      AlohaModule.class,
      ServiceModule.class,
  };

  public RootModule$$ModuleAdapter() {
    // Complete is true, so Context and any other open dependencies of the included modules must be
    // satisfied here, or graph validation fails.
    super(RootModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public RootModule newModule() {
    return new RootModule();
  }
}
