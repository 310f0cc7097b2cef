/*
 * Builds FindYouAdapter instances and fills their two Context fields through Dagger's binding
 * graph. attach looks up the Context binding, getDependencies reports it as a member dependency,
 * and get creates an adapter and then injects it. attach has to run before get or injectMembers,
 * because until then both binding fields are null.
 */
package com.brimetia.aloapp.adapter;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of {@link FindYouAdapter}.
 */
public final class FindYouAdapter$$InjectAdapter extends Binding<FindYouAdapter> {
    private Binding<Context> contextBinding;
    private Binding<Context> mContextBinding;

    public FindYouAdapter$$InjectAdapter() {
        // The object is registered under both the provide key and the members key for
        // FindYouAdapter, and false means it is not a singleton.
        super("com.brimetia.aloapp.adapter.FindYouAdapter", "members/com.brimetia.aloapp.adapter.FindYouAdapter", false, FindYouAdapter.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Both fields request the same Context key, so context and mContext end up holding
        // whatever that one binding provides.
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", FindYouAdapter.class, getClass().getClassLoader());
        mContextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", FindYouAdapter.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
        // Both bindings go into injectBindings rather than getBindings because injectMembers uses
        // them and the constructor does not.
        injectBindings.add(contextBinding);
        injectBindings.add(mContextBinding);
    }

    @Override public FindYouAdapter get() {
        FindYouAdapter result = new FindYouAdapter();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(FindYouAdapter object) {
        object.context = contextBinding.get();
        object.mContext = mContextBinding.get();
    }
}
