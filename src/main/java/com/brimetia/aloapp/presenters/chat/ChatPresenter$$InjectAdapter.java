/*
 * Member-injection binding for ChatPresenter. attach asks the linker for a Context binding and for
 * AbsPresenter's members binding. getDependencies reports both as member dependencies.
 * injectMembers then sets the context field and lets the AbsPresenter binding inject the inherited
 * members. attach must run before injectMembers, or both binding fields are still null.
 */
package com.brimetia.aloapp.presenters.chat;

import android.content.Context;

import com.brimetia.aloapp.presenters.AbsPresenter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link ChatPresenter}.
 */
public final class ChatPresenter$$InjectAdapter extends Binding<ChatPresenter> {

    private Binding<Context> contextBinding;
    private Binding<AbsPresenter> supertypeBinding;

    public ChatPresenter$$InjectAdapter() {
        // The provide key is null because the class is only member-injected here, not constructed
        // through the graph; the binding is not a singleton.
        super(null, "members/com.brimetia.aloapp.presenters.chat.ChatPresenter",
                false, ChatPresenter.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Resolved with this class's own class loader; ChatPresenter is named as the type that
        // requires the binding.
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ChatPresenter.class,
                getClass().getClassLoader());
        supertypeBinding = (Binding<AbsPresenter>) linker.requestBinding("members/com.brimetia.aloapp.presenters.AbsPresenter",
                ChatPresenter.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // Both are listed as member-injection dependencies so the linker knows this binding needs
        // them before injectMembers is used.
        injectMembersBindings.add(contextBinding);
        injectMembersBindings.add(supertypeBinding);
    }

    @Override
    public void injectMembers(ChatPresenter object) {
        // The field is set before the supertype's members are injected.
        object.context = contextBinding.get();
        supertypeBinding.injectMembers(object);
    }
}
