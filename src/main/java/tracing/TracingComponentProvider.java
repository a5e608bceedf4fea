/*
 * Rewrites a registrar's components so that each named component's factory runs inside a
 * Trace.push and Trace.pop pair labelled with its name. Unnamed components are kept as they are,
 * and their order is preserved.
 */
package tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/** Wraps Components with Tracing enabled if they need to be traced. */
public class TracingComponentProvider implements ComponentRegistrarProcessor {
  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      String actorName = component.getName();
      if (actorName != null) {
        // The original is captured separately because component is reassigned, and the lambda must
        // call the original factory.
        Component<?> traced = component;
        component = ((Component<Object>) component).withFactory((c) -> traceAndApply(actorName, traced, c));
      }

      components.add(component);
    }
    return components;
  }

  private static Object traceAndApply(String actorName, Component<?> component, ComponentContainer c) {
    try {
      Trace.push(actorName);

      return component.getFactory().create(c);
    } finally {
      // Pop runs in finally so the trace stays balanced even when the factory throws.
      Trace.pop();
    }
  }
}
