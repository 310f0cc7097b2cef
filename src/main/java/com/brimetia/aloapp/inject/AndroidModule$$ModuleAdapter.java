/*
 * Lets Dagger's runtime graph use AndroidModule without reflection. The adapter creates the module
 * and registers one binding, for android.content.Context under that key, whose get calls
 * provideContext on the module instance. The arrays are empty, so the module lists no injection
 * targets, static injections or included modules.
 */
package com.brimetia.aloapp.inject;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Adapter for AndroidModule, in the form of the other modules' adapters.
 */
public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  private static final String[] INJECTS = {
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public AndroidModule$$ModuleAdapter() {
    super(AndroidModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public AndroidModule newModule() {
    return new AndroidModule();
  }

  @Override
  public void getBindings(BindingsGroup map, AndroidModule module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
  }

  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> {
    private final AndroidModule module;

    public ProvideContextProvidesAdapter(AndroidModule module) {
      // Gives the binding's key, a singleton flag set to true, and the names of the module and
      // method it reports.
      super("android.content.Context", true, "com.brimetia.aloapp.inject.AndroidModule", "provideContext");
      this.module = module;
      // Marks the binding as coming from a library module, as AndroidModule's library = true
      // declares.
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }
}
