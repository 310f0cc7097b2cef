/*
 * Dagger members-injection binding for MessageSession's Context field. attach asks the linker for
 * the Context binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies the bound Context into the instance.
 */
package com.brimetia.aloapp.model.bean;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MessageSession$$InjectAdapter extends Binding<MessageSession>
						  {
  private Binding<Context> context;
  
  public MessageSession$$InjectAdapter()
  {
    super(null, "members/com.brimetia.aloapp.model.bean.MessageSession", false, MessageSession.class);
  }
  
  @Override
  public void attach(Linker linker)
  {
    context = (Binding<Context>)linker.requestBinding("android.content.Context", MessageSession.class, getClass().getClassLoader());
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(context);
  }
  
  @Override
  public void injectMembers(MessageSession object)
  {
    // The binding is set only in attach, so attach must have run before this call.
    object.context = context.get();
  }
}
