package app.factory;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/** Stand-in for firebase-components' instance factory (Component.of): always the same value. */
public final class InstanceFactory implements ComponentFactory<Object> {
  public final Object instance;

  public InstanceFactory(Object instance) {
    this.instance = instance;
  }

  @Override
  public Object create(ComponentContainer container) {
    return instance;
  }
}
