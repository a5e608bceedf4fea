/*
 * Drawable settings entry that carries a mode string, copied with the base state when duplicated;
 * it reports kind 2 and supplies no theme.
 */
package game;

import draw.DrawBase;
import app.scene.Theme;

public class GameSettings extends DrawBase
{
	public String mode = "STANDARD";

	/**
	 * version sets the drawable's size and context is stored as entry 1.
	 */
	public GameSettings(int x, int y, int version, int context)
	{
		super(x, y) ;
		this.setSize(version) ;
		this.setEntry(1, context) ;
	}

	public GameSettings(GameSettings obj)
	{
		super(obj) ;
		this.mode = obj.mode ;
	}

	@Override
	public Object copy()
	{
		return new GameSettings(this) ;
	}

	@Override
	protected int getKind()
	{
		return 2 ;
	}

	public final Theme getTheme()
	{
		return null ;
	}
}
