/*
 * Abstract description of an item: name, description, url, label and subtitle text, a main action,
 * a list of actions, a kind, a rating, an icon and extra data. Its nested Listener receives the
 * payload when an item is clicked.
 */
package widget;

import media.Icon;

import java.util.List;

@Deprecated
public abstract class Payload {
  public abstract String getName();

  public abstract String getDescription();

  public abstract String getUrl();

  public abstract String getLabel();

  public abstract Action getAction();

  public abstract List<Action> getItems();

  public abstract String getKind();

  /**
   * Boxed Double, so implementations can return null.
   */
  public abstract Double getRating();

  public abstract String getSubtitle();

  @Deprecated
  public abstract Icon getIcon();

  public abstract Object getExtra();

  @Deprecated
  public interface Listener {
    void onItemClicked(Payload payload);
  }
}
