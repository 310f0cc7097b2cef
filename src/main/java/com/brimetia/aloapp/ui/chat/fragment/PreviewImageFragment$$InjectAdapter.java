/*
 * Tells the dependency graph how to create and fill a PreviewImageFragment. attach must run first,
 * looking up the bindings for Context and for the members declared by the Fragment superclass.
 * After that, get or injectMembers sets the context field and passes the object on for the
 * superclass's own injections.
 */
package com.brimetia.aloapp.ui.chat.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link PreviewImageFragment}.
 */
public final class PreviewImageFragment$$InjectAdapter extends Binding<PreviewImageFragment> {
  private Binding<Context> contextBinding;
  private Binding<Fragment> fragmentBinding;

  @Override
  public void injectMembers(PreviewImageFragment object) {
    injectFields((PreviewImageFragment) object);
  }

  public PreviewImageFragment$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a non-singleton flag and the
    // class.
    super("com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment", "members/com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment", false, com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment.class, getClass().getClassLoader());
    // Requested as a members binding for the superclass, so any injectable fields declared in
    // Fragment are filled through it.
    fragmentBinding = (Binding<Fragment>) linker.requestBinding("members/androidx.fragment.app.Fragment", com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported only as members-injection dependencies, since the fragment is
    // built with a plain no-argument constructor.
    injectMembersBindings.add(contextBinding);
    injectMembersBindings.add(fragmentBinding);
  }

  @Override
  public PreviewImageFragment get() {
    PreviewImageFragment result = new PreviewImageFragment();
    injectFields(result);
    return result;
  }

  public void injectFields(PreviewImageFragment object) {
    object.context = contextBinding.get();
    // The context is assigned first, then the superclass binding fills the members it declares.
    fragmentBinding.injectMembers(object);
  }
}
