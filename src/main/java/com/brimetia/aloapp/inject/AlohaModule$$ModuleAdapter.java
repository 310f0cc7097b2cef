/*
 * Describes AlohaModule to the Dagger 1 runtime: which types it may inject members into, how to
 * create it, and one ProvidesBinding per provider method. Each binding is registered under the
 * fully qualified name of the type it yields. Its attach asks the Linker for the bindings it
 * needs, getDependencies reports them, and get calls the matching module method with their current
 * values. Data flows from InboxMessageSerializer to Gson, then with a Context that this module
 * does not provide into Retrofit, and from Retrofit into FindYouService, ContactAPI and
 * SessionAPI. attach must run before get, because the dependency fields stay null until then.
 */
package com.brimetia.aloapp.inject;

import android.content.Context;

import com.brimetia.aloapp.api.chat.SessionAPI;
import com.brimetia.aloapp.api.contact.ContactAPI;
import com.brimetia.aloapp.beans.search.FindYouService;
import com.brimetia.aloapp.model.InboxMessageSerializer;
import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import retrofit2.Retrofit;

/**
 * A manager of modules and provides a way to create
 * instances of {@link AlohaModule} and the entry
 * points map.
 */
public final class AlohaModule$$ModuleAdapter extends ModuleAdapter<AlohaModule> {
  /**
   * Each key is "members/" plus a class name, which is how Dagger 1 keys members injection. The
   * set matches the injects array on AlohaModule. ObjectGraph.inject on a type that is missing
   * from every module's list throws IllegalArgumentException.
   */
  private static final String[] INJECTS = {
      "members/com.brimetia.aloapp.activity.LocationAct",
      "members/com.brimetia.aloapp.adapter.LocationAdapter",
      "members/com.brimetia.aloapp.adapter.LocationListAdapter",
      "members/com.brimetia.aloapp.activity.LocationForFeedAct",
      "members/com.brimetia.aloapp.activity.FindYouAct",
      "members/com.brimetia.aloapp.adapter.FindYouAdapter",
      "members/com.brimetia.live.liveshow.ui.feed.view.AtOnePopup",
      "members/com.brimetia.live.liveshow.ui.feed.view.AtOnePopup2",
      "members/com.brimetia.aloapp.presenters.AbsPresenter",
      "members/com.brimetia.aloapp.api.common.service.AbsBaseService",
      "members/com.brimetia.aloapp.presenters.commen.BaseListPresenter",
      "members/com.brimetia.aloapp.ui.base.BaseListFragment",
      "members/com.brimetia.aloapp.widget.commom.BaseListLayout",
      "members/com.brimetia.aloapp.ui.contact.fragment.ContactListFragment",
      "members/com.brimetia.aloapp.presenters.contact.ContactListPresenter",
      "members/com.brimetia.aloapp.api.contact.ContactService",
      "members/com.brimetia.aloapp.ui.contact.layout.ContactItemLayout",
      "members/com.brimetia.aloapp.presenters.chat.ChatPresenter",
      "members/com.brimetia.aloapp.api.chat.SessionMessageService",
      "members/com.brimetia.aloapp.ui.chat.activity.ChatActivity",
      "members/com.brimetia.aloapp.ui.chat.layout.ChatMessageLayout",
      "members/com.brimetia.aloapp.ui.chat.layout.ImageMessageLayout",
      "members/com.brimetia.aloapp.ui.chat.layout.RichMessageLayout",
      "members/com.brimetia.aloapp.ui.chat.layout.TimeStampMessageLayout",
      "members/com.brimetia.aloapp.ui.chat.layout.NoticeMessageLayout",
      "members/com.brimetia.aloapp.ui.chat.layout.PostRefererMessageLayout",
      "members/com.brimetia.aloapp.ui.chat.fragment.UnpackMessageFragment",
      "members/com.brimetia.aloapp.ui.chat.layout.EmoJiMessageLayout",
      "members/com.brimetia.aloapp.ui.greet.fragment.GreetListFragment",
      "members/com.brimetia.aloapp.data.greet.service.GreetListService",
      "members/com.brimetia.aloapp.ui.greet.presenter.GreetListPresenter",
      "members/com.brimetia.aloapp.ui.greet.layout.GreetListItemLayout",
      "members/com.brimetia.aloapp.ui.greet.activity.GreetListActivity",
      "members/com.brimetia.aloapp.ui.greet.fragment.SendGreetListFragment",
      "members/com.brimetia.aloapp.ui.greet.presenter.SendGreetListPresenter",
      "members/com.brimetia.aloapp.data.greet.service.SendGreetListService",
      "members/com.brimetia.aloapp.ui.greet.layout.SendGreetListItemLayout",
      "members/com.brimetia.aloapp.ui.chat.fragment.CheckImageFragment",
      "members/com.brimetia.aloapp.model.bean.MessageSession",
      "members/com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment",
      "members/com.brimetia.aloapp.AppApplication",
  };

  /**
   * Empty, so the injectStatics call in Injector.init has no static fields to fill from this
   * module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  /**
   * No included modules, so the Context requested below has to come from another module in the
   * same graph.
   */
  private static final Class<?>[] INCLUDES = {

  };

  public AlohaModule$$ModuleAdapter() {
    // The arguments after the three arrays are overrides = false, complete = false and library =
    // true, matching the annotation on AlohaModule. complete = false is what lets the Context key
    // stay unresolved within this module alone.
    super(AlohaModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public AlohaModule newModule() {
    // Used when AlohaModule is reached through RootModule's includes rather than passed in as an
    // instance, so AlohaModule needs a public no-argument constructor.
    return new AlohaModule();
  }

  @Override public void getBindings(BindingsGroup map, AlohaModule module) {
    // Dependencies are matched by these key strings, not by registration order. A key must equal,
    // character for character, the string another binding passes to requestBinding, or linking
    // reports it as missing.
    map.contributeProvidesBinding("com.brimetia.aloapp.model.InboxMessageSerializer", new ProvideMessageDeserializerProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.gson.Gson", new ProvideGsonProvidesAdapter(module));
    map.contributeProvidesBinding("retrofit2.Retrofit", new ProvideRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.brimetia.aloapp.beans.search.FindYouService", new ProvideFindYouServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.brimetia.aloapp.api.contact.ContactAPI", new ProvideContectAPIProvidesAdapter(module));
    map.contributeProvidesBinding("com.brimetia.aloapp.api.chat.SessionAPI", new ProvideSessionAPIProvidesAdapter(module));
  }

  /**
   * This provides method is used to inject
   * com.brimetia.aloapp.model.InboxMessageSerializer
   * in the {@code dagger.ObjectGraph}.
   */
  public static final class ProvideMessageDeserializerProvidesAdapter extends ProvidesBinding<InboxMessageSerializer> {
    /**
     * The module instance whose provider method get delegates to.
     */
    private final AlohaModule module;

    public ProvideMessageDeserializerProvidesAdapter(AlohaModule module) {
      // The second argument (true) marks the binding as a singleton, so the runtime calls get once
      // per graph and reuses the result. The last two arguments name the module class and the
      // provider method.
      super("com.brimetia.aloapp.model.InboxMessageSerializer", true, "com.brimetia.aloapp.inject.AlohaModule", "provideMessageDeserializer");
      this.module = module;
      // A library binding is not reported as unused when the graph is validated.
      setLibrary(true);
    }

    @Override public InboxMessageSerializer get() {
      // No inputs, so this binding overrides neither attach nor getDependencies.
      return module.provideMessageDeserializer();
    }
  }

  /**
   * This provides method is used to inject
   * com.google.gson.Gson
   * in the {@code dagger.ObjectGraph}.
   */
  public static final class ProvideGsonProvidesAdapter extends ProvidesBinding<Gson> {
    private final AlohaModule module;
    /**
     * Null until attach runs; get depends on it being linked.
     */
    private Binding<InboxMessageSerializer> inboxMessageSerializer;

    public ProvideGsonProvidesAdapter(AlohaModule module) {
      super("com.google.gson.Gson", true, "com.brimetia.aloapp.inject.AlohaModule", "provideGson");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The returned binding is cast to the expected type, which only holds if the key string
      // names the same class.
      inboxMessageSerializer = (Binding<InboxMessageSerializer>) linker.requestBinding("com.brimetia.aloapp.model.InboxMessageSerializer", AlohaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets the runtime link and validate the serializer before this
      // binding is used.
      getBindings.add(inboxMessageSerializer);
    }

    @Override public Gson get() {
      // The serializer binding is a singleton, so every Gson built here wraps the same serializer
      // instance.
      return module.provideGson(inboxMessageSerializer.get());
    }
  }

  /**
   * This provides method is used to inject
   * retrofit2.Retrofit
   * in the {@code dagger.ObjectGraph}.
   */
  public static final class ProvideRestAdapterProvidesAdapter extends ProvidesBinding<Retrofit> {
    private final AlohaModule module;
    private Binding<Gson> gson;
    private Binding<Context> context;

    public ProvideRestAdapterProvidesAdapter(AlohaModule module) {
      // false means no scope: each request for Retrofit calls get again and builds a new client.
      // For example, the three singleton APIs below each receive their own Retrofit, built once
      // for each.
      super("retrofit2.Retrofit", false, "com.brimetia.aloapp.inject.AlohaModule", "provideRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AlohaModule.class, getClass().getClassLoader());
      // Context has no binding in this module; it resolves only if another module in the graph
      // provides the android.content.Context key.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AlohaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      // Both dependencies are reported so a missing Context is caught when the graph is linked
      // rather than on first use.
      getBindings.add(context);
    }

    @Override public Retrofit get() {
      // Fetches Gson, which is cached, and Context on every call, then hands both to the module.
      return module.provideRestAdapter(gson.get(), context.get());
    }
  }

  /**
   * This provides method is used to inject
   * com.brimetia.aloapp.beans.search.FindYouService
   * in the {@code dagger.ObjectGraph}.
   */
  public static final class ProvideFindYouServiceProvidesAdapter extends ProvidesBinding<FindYouService> {
    private final AlohaModule module;
    private Binding<Retrofit> restAdapter;

    public ProvideFindYouServiceProvidesAdapter(AlohaModule module) {
      // A singleton, so one FindYouService is created per graph and shared by every class that
      // injects it.
      super("com.brimetia.aloapp.beans.search.FindYouService", true, "com.brimetia.aloapp.inject.AlohaModule", "provideFindYouService");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Each request for Retrofit yields a fresh client, because that binding is unscoped.
      restAdapter = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", AlohaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
    }

    @Override public FindYouService get() {
      return module.provideFindYouService(restAdapter.get());
    }
  }

  /**
   * This provides method is used to inject
   * com.brimetia.aloapp.api.contact.ContactAPI
   * in the {@code dagger.ObjectGraph}.
   */
  public static final class ProvideContectAPIProvidesAdapter extends ProvidesBinding<ContactAPI> {
    private final AlohaModule module;
    private Binding<Retrofit> restAdapter;

    public ProvideContectAPIProvidesAdapter(AlohaModule module) {
      // The method name string must match the provider method in AlohaModule exactly, spelling
      // included.
      super("com.brimetia.aloapp.api.contact.ContactAPI", true, "com.brimetia.aloapp.inject.AlohaModule", "provideContectAPI");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      restAdapter = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", AlohaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
    }

    @Override public ContactAPI get() {
      // Called once per graph because of the singleton flag, so only one Retrofit is ever pulled
      // through this binding.
      return module.provideContectAPI(restAdapter.get());
    }
  }

  /**
   * This provides method is used to inject
   * com.brimetia.aloapp.api.chat.SessionAPI
   * in the {@code dagger.ObjectGraph}.
   */
  public static final class ProvideSessionAPIProvidesAdapter extends ProvidesBinding<SessionAPI> {
    private final AlohaModule module;
    private Binding<Retrofit> restAdapter;

    public ProvideSessionAPIProvidesAdapter(AlohaModule module) {
      // Wired the same way as the other two API bindings, so each of the three API singletons
      // pulls its own Retrofit.
      super("com.brimetia.aloapp.api.chat.SessionAPI", true, "com.brimetia.aloapp.inject.AlohaModule", "provideSessionAPI");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      restAdapter = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", AlohaModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restAdapter);
    }

    @Override public SessionAPI get() {
      // Returns whatever provideSessionAPI builds from the linked Retrofit.
      return module.provideSessionAPI(restAdapter.get());
    }
  }
}
