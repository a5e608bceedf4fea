/*
 * Builds a language picker overlay in which createContent2 lays out one entry per language name
 * from the context, each tagged with its locale index as hash and given a drawable for that
 * locale. When an entry is attached and the base class does not recognise it, canAttachChild turns
 * the child's hash back into a locale name and stores it under the LOCALE setting. The list
 * direction read in the constructor sets the axis of the layout metrics and the scaled element
 * gap.
 */
package app.scene;

import app.draw.DrawList;
import app.locale.LocaleUtil;
import app.scene3.SceneNode;
import font.render.Color;
import ui.scene.AnimatedView;
import ui.scene.DecoratedView;
import ui.scene.Metrics;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class LanguageSelectScene extends OverlayScene
{
  private final static DrawList layoutIds = new DrawList(new int[]{508,86});

  private int listDirection;

  private int selectedIndex;


  public LanguageSelectScene( HomeScene context, int cx, int cy, SceneArgs myBundle )
  {
    super(context,cx,cy,myBundle );

    listDirection = 1;
    // -1 means no entry is selected, so createContent2 falls back to the layout's own style for
    // the entry color.
    selectedIndex = -1;

    setAbbreviatedTitle("SceneAppLanguage");

    showMediumBBox();
    // Replaces the initial value of 1 with the pool's listDirectionDefault before any layout is
    // built.
    listDirection = context.getPool().getInt("listDirectionDefault");

    // data bindings
    mergeLayer(0,layoutIds );
  }


  @Override
  protected boolean canAttachChild( SceneNode child )
  {
    boolean isKnownChild = super.canAttachChild( child );
    // Every child the base class rejects is taken as a language entry, so its hash is read as a
    // locale index and the child is reported as handled.
    if ( !isKnownChild )
    {
      int locale = child.getHash();
      String localeName = LocaleUtil.getLocaleName(locale);
      getSession().getApp().getSettings().applySetting("LOCALE",localeName);

      isKnownChild = true;
    }

    return isKnownChild;
  }


  @Override
  protected SceneNode createContent2()
  {
    SceneController scene = getGame();
    PagerView pager = getChild(true);

    // create grouped layout
    int numTouchAlign = 0;
    Metrics metrics = new Metrics( numTouchAlign,listDirection,scene.getScaledProperty("listElementGapIdeal",listDirection) );
    DecoratedView layout = scene.createLayoutWithParams(0,metrics);
    pager.setPendingChild(layout);

    // add entry list
    String[] languageArray = getContext().getLanguages().getNames();
    int selectedIndex = this.selectedIndex;
    // Chosen once before the loop, so every language entry shares the same color.
    Color selectedColor = (selectedIndex != -1) ? scene.getColor(selectedIndex) : layout.getStyle();

    applyTexture(pager,scene.createDrawable(1818324583));
    for (int i = 0; i < languageArray.length; i++)
    {
      String languageName = languageArray[i];
      int locale = LocaleUtil.getLocaleIndex( languageName );

      // create menu item
      AnimatedView languageItem = createSceneWith(86,scene.createDrawable(locale),selectedColor);
      // The hash carries the locale index into canAttachChild, which maps it back to a name when
      // the entry is attached.
      languageItem.setHash(locale);
      getSession().getSceneManager().sendActionTo(languageItem);

      // append languageItem
      layout.appendChild(languageItem);
    }

    createOverlayLayer(pager);

    return pager;
  }
}
