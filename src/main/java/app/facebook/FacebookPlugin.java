/*
 * Registers a cloud service under a fixed key and adds default text and button settings after the
 * base defaults. It rewrites URIs into a profile form and a mobile form. The modifier, value, tick
 * and process hooks return 0 or false without reading their arguments.
 */
package app.facebook;

import app.config.AppConfig;
import app.game.GameContext;
import app.scene5.CloudServiceBase;
import app.uri.UriUtil;
import game.NamedValue;
import game.ScoreModifier;

public class FacebookPlugin
extends CloudServiceBase {
	
	public FacebookPlugin(GameContext gameCtx) {
		super(gameCtx, "FACEBOOK");
	}
	
	@Override
	protected void setDefaults(AppConfig appConfig) {
		super.setDefaults(appConfig);
		appConfig.putInt("TEXTID_TITLE", 1935894113);
		appConfig.putInt("TEXTID_URI_HOME", 1717725296);
		appConfig.putInt("TEXTID_HOME", 1717726313);
		appConfig.putInt("BUTTON_SUBTYPE_HOME", 0x43);
		}
	
	@Override
	protected int applyModifier(ScoreModifier modifier, String uriInternal, int index, int defaultIndex) {
		return 0;
	}
	
	@Override
	protected boolean applyValue(NamedValue val, String uriInternal, int index) {
		return false;
	}
	
	@Override
	protected boolean onTick() {
		return false;
	}
	
	@Override
	protected boolean onProcess() {
		return false;
	}
	
	@Override
	protected String resolveUri(String uri) {
		// Keeps only the text after the last '/' and passes "profile/" plus that text to
		// UriUtil.build with "fb". For example, "a/b/42" passes "profile/42". A URI with no slash
		// returns null.
		String result;
		int idx;
		char ch;
		if (-1==(idx=uri.lastIndexOf((ch='/'))))
			result=null;
		else
			result=UriUtil.build("fb", "profile"+ch+uri.substring(idx+1));
		return result;
	}

	
	@Override
	protected String mapMobileUri(String uriFull) {
		String result;
		int idx;
		if (-1==(idx=uriFull.indexOf("www")))
			result=null;
		else
			result=	uriFull.substring(0, idx)
					+"m"
					+uriFull.substring(idx+3);
		return result;
	}
}
