/*
 * Dagger member-injection binding for ChatActivity. attach asks the linker for a Context binding
 * and the BaseFragAct members binding, and getDependencies reports both. injectFields sets
 * context, then runs the superclass injection. attach must run before get or injectMembers, since
 * both bindings are null until then.
 */
package com.brimetia.aloapp.ui.chat.activity;

import android.content.Context;

import com.brimetia.aloapp.BaseFragAct;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ChatActivity$$InjectAdapter extends Binding<ChatActivity> {

	private Binding<Context> contextBinding;
	private Binding<BaseFragAct> baseActivityBinding;
	
	@Override
	public void injectMembers(ChatActivity object) {
		injectFields((ChatActivity)object);
	}

	public ChatActivity$$InjectAdapter() {
		super("com.brimetia.aloapp.ui.chat.activity.ChatActivity", "members/com.brimetia.aloapp.ui.chat.activity.ChatActivity", false, ChatActivity.class);
	}

	@Override
	public void attach(Linker linker) {		
		contextBinding = (Binding<Context>)linker.requestBinding("android.content.Context", ChatActivity.class, getClass().getClassLoader());
		// The members/ key with these flags fetches BaseFragAct's field-injection binding, so the
		// superclass fields are filled for this activity too.
		baseActivityBinding = (Binding<BaseFragAct>)linker.requestBinding("members/com.brimetia.aloapp.BaseFragAct", ChatActivity.class, getClass().getClassLoader(), false, true);
	}
	
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(contextBinding);
		injectMembersBindings.add(baseActivityBinding);
	}

	@Override
	public ChatActivity get() {
		ChatActivity result = new ChatActivity();
		injectFields(result);
		return result;
	}
	
	public void injectFields(ChatActivity object) {
		object.context = contextBinding.get();
		baseActivityBinding.injectMembers(object);
	}

}
