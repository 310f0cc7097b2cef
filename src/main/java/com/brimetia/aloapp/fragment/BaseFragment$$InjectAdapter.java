/*
 * Dagger 1 members-injection binding for BaseFragment. attach resolves a Context binding and the
 * Fragment supertype's members binding, and getDependencies reports both. injectMembers then fills
 * the context field and delegates to the supertype binding.
 */
package com.brimetia.aloapp.fragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link BaseFragment}.
 */
public final class BaseFragment$$InjectAdapter extends Binding<BaseFragment> {

	private Binding<android.content.Context> contextBinding;
	private Binding<androidx.fragment.app.Fragment> fragmentBinding;

	public BaseFragment$$InjectAdapter() {
		// The null provide key and the members/ key mean this binding only fills an existing
		// instance and cannot construct BaseFragment. The false argument marks it as not a
		// singleton.
		super(null, "members/com.brimetia.aloapp.fragment.BaseFragment", false, BaseFragment.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		contextBinding = (Binding<android.content.Context>)linker.requestBinding("android.content.Context", BaseFragment.class, getClass().getClassLoader());
		// The trailing false and true arguments are mustHaveInjections and library, so a supertype
		// with no injectable members is accepted.
		fragmentBinding = (Binding<androidx.fragment.app.Fragment>)linker.requestBinding("members/androidx.fragment.app.Fragment", BaseFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(contextBinding);
		injectMembersBindings.add(fragmentBinding);
	}

	@Override
	public void injectMembers(BaseFragment object) {
		// attach must have run first, otherwise both bindings are still null here.
		object.context = contextBinding.get();
		fragmentBinding.injectMembers(object);
	}

}
