/*
 * Registers the two Retrofit-backed services of ServiceModule with Dagger's object graph.
 * getBindings adds one ProvidesBinding for each service, keyed by the service's class name. The
 * linker then calls attach on each binding, which looks up the Retrofit binding. Later, get passes
 * that Retrofit to the matching ServiceModule method. Both adapters hold the module instance
 * handed to getBindings, and attach has to run before get because restAdapter stays null until
 * then.
 */
package com.brimetia.aloapp.inject;

import com.brimetia.aloapp.data.greet.service.GreetService;
import com.brimetia.aloapp.data.user.service.UserSettingService;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import retrofit2.Retrofit;

public final class ServiceModule$$ModuleAdapter extends ModuleAdapter<ServiceModule> {
  private static final String[] INJECTS = {
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public ServiceModule$$ModuleAdapter() {
    // The injects, static injections and includes lists are all empty. The booleans match the
    // @Module annotation: overrides false, complete false and library true.
    super(com.brimetia.aloapp.inject.ServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public ServiceModule newModule() {
    return new ServiceModule();
  }

  @Override
  public void getBindings(BindingsGroup map, ServiceModule module) {
    // The keys are fully qualified type names with no qualifier, so any plain request for
    // GreetService or UserSettingService resolves to these bindings.
    map.contributeProvidesBinding("com.brimetia.aloapp.data.greet.service.GreetService", new ProvideGreetServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.brimetia.aloapp.data.user.service.UserSettingService", new ProvideUserSettingServiceProvidesAdapter(module));
  }

  public static final class ProvideUserSettingServiceProvidesAdapter extends ProvidesBinding<UserSettingService> {
    private final ServiceModule module;
    private Binding<Retrofit> restAdapter;

    public ProvideUserSettingServiceProvidesAdapter(ServiceModule module) {
      // Passing true marks the binding as a singleton, in line with @Singleton, so the graph
      // reuses one instance. The last two arguments name the module class and the providing
      // method.
      super("com.brimetia.aloapp.data.user.service.UserSettingService", true, "com.brimetia.aloapp.inject.ServiceModule", "provideUserSettingService");
      this.module = module;
      // Library mode keeps the graph from reporting this binding as unused.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // ServiceModule does not provide Retrofit itself, since the module is declared incomplete,
      // so this lookup must find another module's binding for it.
      restAdapter = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", ServiceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring Retrofit as a dependency lets the graph link and check it before get is called.
      getBindings.add(restAdapter);
    }

    @Override
    public UserSettingService get() {
      // Fetches Retrofit from its binding and delegates to provideUserSettingService.
      return module.provideUserSettingService(restAdapter.get());
    }
  }

  public static final class ProvideGreetServiceProvidesAdapter extends ProvidesBinding<GreetService> {
    private final ServiceModule module;
    private Binding<Retrofit> restAdapter;

    public ProvideGreetServiceProvidesAdapter(ServiceModule module) {
      // Wired the same way as the adapter above, but for provideGreetService.
      super("com.brimetia.aloapp.data.greet.service.GreetService", true, "com.brimetia.aloapp.inject.ServiceModule", "provideGreetService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      restAdapter = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", ServiceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
    }

    @Override
    public GreetService get() {
      return module.provideGreetService(restAdapter.get());
    }
  }
}
