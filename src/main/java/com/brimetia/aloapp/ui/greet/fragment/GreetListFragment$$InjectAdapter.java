/*
 * Wires GreetListFragment for Dagger. attach looks up bindings for the two services and for the
 * superclass's members, and getDependencies reports them to the graph. injectMembers copies the
 * resolved services into the fragment's fields and then hands the fragment to the BaseListFragment
 * binding. attach must run before get or injectMembers, because both read the fields it sets.
 */
package com.brimetia.aloapp.ui.greet.fragment;

import com.brimetia.aloapp.data.greet.service.GreetService;
import com.brimetia.aloapp.data.user.service.UserSettingService;
import com.brimetia.aloapp.ui.base.BaseListFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the {@code @Inject} fields of
 * {@code com.brimetia.aloapp.ui.greet.fragment.GreetListFragment} and its superclass.
 */
public final class GreetListFragment$$InjectAdapter extends Binding<GreetListFragment> {
  private Binding<GreetService> greetService;
  private Binding<UserSettingService> userSettingService;
  private Binding<BaseListFragment> supertype;

  /**
   * The false flag marks the binding as not a singleton, so each get call builds a new fragment.
   */
  public GreetListFragment$$InjectAdapter() {
    super("com.brimetia.aloapp.ui.greet.fragment.GreetListFragment", "members/com.brimetia.aloapp.ui.greet.fragment.GreetListFragment", false, GreetListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    greetService = (Binding<GreetService>) linker.requestBinding("com.brimetia.aloapp.data.greet.service.GreetService", GreetListFragment.class, getClass().getClassLoader());
    userSettingService = (Binding<UserSettingService>) linker.requestBinding("com.brimetia.aloapp.data.user.service.UserSettingService", GreetListFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection into the superclass, not for building an
    // instance of it.
    supertype = (Binding<BaseListFragment>) linker.requestBinding("members/com.brimetia.aloapp.ui.base.BaseListFragment", GreetListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(greetService);
    injectMembersBindings.add(userSettingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public GreetListFragment get() {
    GreetListFragment result = new GreetListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GreetListFragment object) {
    object.greetService = greetService.get();
    object.userSettingService = userSettingService.get();
    // Superclass fields are filled after this class's own fields, through that members-only
    // binding.
    supertype.injectMembers(object);
  }

}
