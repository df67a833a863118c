package app.runner;

import android.content.Context;
import app.pairs.PairComponent;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;

/**
 * Stand-in for the component-factory lambdas that R8 merged under one class; kind 9 is
 * firebase-common's LibraryVersionComponent.fromContext: the version extracted from the Context.
 */
public final class ContextComponentFactory implements ComponentFactory<Object> {
  public final int kind;
  public final String name;
  public final LibraryVersionComponent.VersionExtractor<Context> extractor;

  public ContextComponentFactory(
      int kind, String name, LibraryVersionComponent.VersionExtractor<Context> extractor) {
    this.kind = kind;
    this.name = name;
    this.extractor = extractor;
  }

  @Override
  public Object create(ComponentContainer container) {
    switch (kind) {
      case 9:
        return new PairComponent(name, extractor.extract(container.get(Context.class)));
      default:
        throw new IllegalStateException("kind " + kind);
    }
  }
}
