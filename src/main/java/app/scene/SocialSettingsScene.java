/*
 * Builds a two-page settings list and routes button presses to child scenes. The constructor
 * merges the button layout and creates one child scene per cloud service that has a settings
 * subtype, plus a menu child when adverts are available. addNextItem fills page 0 with default,
 * player, social link and rate buttons, and page 1 with link, social, update and locale buttons.
 * canAttachChild shows the menu child for subkind 82 and, for other type 508 nodes, the child
 * whose social client owns the pressed subtype.
 */
package app.scene;

import app.consent.AdvertManager;
import app.config.AppConfig;
import app.game.GameContext;
import app.game.SceneInfo;
import app.res.StringTable;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.scene5.CloudServiceBase;
import app.ui2.ButtonFactory;
import app.draw.DrawList;
import font.render.Color;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ViewParams;

public class SocialSettingsScene extends ListSceneBase {

	private static final DrawList socialButtonLayout = new DrawList(new int[]{508, 19, 508, 32, 508, 13, 508, 14, 508, 36, 508, 67, 508, 69});

	private boolean showSocialButtons;
	private SceneBase settingsMenuButton;

	public SocialSettingsScene(HomeScene manager, int sceneId, int slot, SceneArgs args, boolean showSocialButtons) {
		super(manager, sceneId, slot, args);
		this.showSocialButtons = showSocialButtons;

		GameContext context = this.getContext();
		this.mergeLayer(0, createButtonLayout(context));
		if (showSocialButtons) {
			app.scene5.SceneNode services = context.getCloudServices();
			// The number that isCloudClientEnabled returns bounds the services iterated here.
			int serviceCount = services.isCloudClientEnabled();

			for (int index = 0; index < serviceCount; ++index) {
				CloudServiceBase service = services.getChild(index);
				int subtype = service.getConfig().getInt("BUTTON_SUBTYPE_SETTINGS");
				// Services whose subtype is -1 get no child scene, so canAttachChild never finds
				// one for them.
				if (subtype != -1) {
					this.createChild(527, 0, SceneArgs.of(service));
				}
			}
		}

		AdvertManager adverts = context.getAdvertManager();
		if (adverts != null && adverts.isAvailable()) {
			// Stays null when adverts are missing or unavailable; addUpdateButton checks it before
			// adding button 82.
			this.settingsMenuButton = this.createChild(561, 1, new SceneArgs());
		}

	}

	private static void addSocialButton(OverlayScene owner, Container container, app.scene5.SceneNode services, String serviceName, boolean showSocial) {
		CloudServiceBase service = services.findChild(serviceName);
		if (service != null) {
			AnimatedView button = service.createDefaultButton(owner, showSocial);
			if (button != null) {
				// A null owner leaves the button unowned and inactive. Otherwise the button whose
				// subkind equals the service's settings subtype is activated.
				if (owner != null) {
					if (button.getSubKind() == service.getConfig().getInt("BUTTON_SUBTYPE_SETTINGS")) {
						button.peekController().activate();
					}

					button.setOwner(owner);
				}

				container.appendChild(button);
			}
		}

	}

	protected static void addPlayerButton(OverlayScene owner, Container container, GameContext context, Color drawableRequest) {
		SceneNode button = owner.createSceneWith(32, context.getSceneController().createDrawable(1633841013), drawableRequest);
		// Sends message 2 with 545 and 0 to the new button's controller before the button is
		// appended.
		SceneBase.sendMessage(button.peekController(), 2, 545, 0);
		container.appendChild(button);
	}

	public static void addUpdateButton(SocialSettingsScene scene, Container container) {
		if (scene.settingsMenuButton != null) {
			SceneNode button = scene.createScene(82);
			container.appendChild(button);
		}

	}

	public static void addLocaleButton(SceneBase scene, Container container) {
		GameContext context = scene.getContext();
		if (context.getLocales().count() > 1) {
			AppConfig config = context.getApp().getConfig();
			if (config.getBoolean("LOCALE_CHANGE_ENABLED")) {
				SceneNode button = scene.createScene(36);
				container.appendChild(button);
			}
		}

	}

	public static void addExternalLinksButton(OverlayScene owner, Container container) {
		final SceneController controller = owner.getGame();
		GameContext context = controller.getContext();
		// Bit 32 of EXTERNAL_LINKS_ENABLED gates this button, bit 16 gates the rate button and bit
		// 2 gates the social buttons.
		if (context.getApp().getConfig().hasBits("EXTERNAL_LINKS_ENABLED", 32)) {
			final SceneInfo info = context.getSceneInfo();
			if (info != null) {
				final String urlLink = info.getLinkUrl();
				if (urlLink != null) {
					final ViewParams params = new ViewParams(controller.createDrawable(1836020327));
					// The link URL travels to scene 14 as the params text.
					params.text = urlLink;
					container.appendChild(owner.spawnScene(14, params));
				}
			}
		}

	}

	protected static void addRateAppButton(OverlayScene owner, Container container) {
		SceneController controller = owner.getGame();
		GameContext context = controller.getContext();
		// All four conditions must hold: the build flag, config bit 16, scene info and a rate URL.
		if (context.getBuildConfig().getBoolean("RATE_APP_BUTTON_ENABLED")) {
			AppConfig config = context.getApp().getConfig();
			if (config.hasBits("EXTERNAL_LINKS_ENABLED", 16)) {
				SceneInfo info = context.getSceneInfo();
				if (info != null) {
					String rateUrl = info.getRateUrl();
					if (rateUrl != null) {
						ViewParams params = new ViewParams(controller.createDrawable(1918989413));
						params.text = rateUrl;
						SceneNode button = owner.spawnScene(13, params);
						container.appendChild(button);
					}
				}
			}
		}

	}

	protected static void addSocialButtons(OverlayScene owner, Container container, boolean showSocial) {
		GameContext context = owner.getGame().getContext();
		AppConfig config = context.getApp().getConfig();
		if (config.hasBits("EXTERNAL_LINKS_ENABLED", 2)) {
			app.scene5.SceneNode services = context.getCloudServices();
			int flags = config.getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
			// Flag bit 128 adds FACEBOOK and bit 256 adds TWITTER. The other three are tried every
			// time and appear only when the service exists and returns a button.
			if ((flags & 128) != 0) {
				addSocialButton(owner, container, services, "FACEBOOK", showSocial);
			}

			addSocialButton(owner, container, services, "GOOGLE", showSocial);
			addSocialButton(owner, container, services, "APPLE", showSocial);
			addSocialButton(owner, container, services, "AMAZON", showSocial);
			if ((flags & 256) != 0) {
				addSocialButton(owner, container, services, "TWITTER", showSocial);
			}
		}

	}

	private static DrawList createButtonLayout(GameContext context) {
		// Starts from the static pairs, then SocialLinksScene appends its own entries from the
		// context.
		DrawList layout = new DrawList(16, 32);
		layout.appendAll(socialButtonLayout);
		SocialLinksScene.fillButtonLayout(layout, context);
		return layout;
	}

	@Override
	protected boolean canAttachChild(SceneNode sceneNode) {
		boolean handled = super.canAttachChild(sceneNode);
		if (!handled && sceneNode.getType() == 508) {
			if (sceneNode.getSubKind() == 82) {
				// A press while the menu child is waiting is still consumed, without showing it.
				if (!this.settingsMenuButton.isWaiting()) {
					this.getScenePanel().show(this.settingsMenuButton);
				}

				handled = true;
			} else {
				app.scene5.SceneNode services = this.getContext().getCloudServices();
				int serviceCount = services.isCloudClientEnabled();

				// Both loops stop at the first match, so a press shows at most one child.
				for (int serviceIndex = 0; serviceIndex < serviceCount && !handled; ++serviceIndex) {
					CloudServiceBase service = services.getChild(serviceIndex);
					int subtype = service.getConfig().getInt("BUTTON_SUBTYPE_SETTINGS");
					if (sceneNode.getSubKind() == subtype) {
						// Only SocialLinksScene children bound to this exact service object are
						// shown.
						int childCount = this.getChildCount4();

						for (int childIndex = 0; childIndex < childCount && !handled; ++childIndex) {
							SceneBase child = this.getChildScene(childIndex);
							if (child instanceof SocialLinksScene) {
								SocialLinksScene linksScene = (SocialLinksScene) child;
								if (linksScene.getSocialClient() == service) {
									this.getScenePanel().show(child);
									handled = true;
								}
							}
						}
					}
				}
			}
		}

		return handled;
	}

	@Override
	protected boolean addNextItem(int itemIndex, Container container, Color drawableRequest) {
		GameContext context = this.getContext();
		boolean hasMore = true;
		switch (itemIndex) {
			case 0:
				ButtonFactory.addDefaultButtons(this, container, null);
				addPlayerButton(this, container, context, drawableRequest);
				// Social link buttons go on page 0 only when the constructor was told not to show
				// social buttons; otherwise addSocialButtons on page 1 covers them.
				if (!this.showsSocialButtons()) {
					int flags = context.getApp().getConfig().getInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
					SocialLinksScene.addSocialButtons(this, container, drawableRequest, flags);
				}

				addRateAppButton(this, container);
				break;
			case 1:
				addExternalLinksButton(this, container);
				addSocialButtons(this, container, this.showsSocialButtons());
				addUpdateButton(this, container);
				addLocaleButton(this, container);
				// Returning false marks page 1 as the last page.
				hasMore = false;
		}

		return hasMore;
	}

	@Override
	protected PagerView buildList(GameContext game) {
		SceneController controller = game.getSceneController();
		StringTable strings = controller.getStrings();
		PagerView list = super.buildList(game);
		String title = strings.getString(1936028788);
		// The title string becomes the overlay style after the base list is built.
		this.setOverlayStyle(controller.createTextDrawable(title));
		return list;
	}

	protected final boolean showsSocialButtons() {
		return this.showSocialButtons;
	}

}
