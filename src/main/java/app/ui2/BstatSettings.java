/*
 * Extends the game settings so that applying three particular keys also pushes the value into live
 * objects. Height rescales the avatar, IPD sets the stereo eye distance and handedness goes to the
 * avatar, while every key is still passed to the base first. The defaults also gain a game mode
 * and a difficulty, both 0.
 */
package app.ui2;

import app.game.GameApp;
import app.game.GameContext;
import app.game.GameSettings;
import app.render.SurfaceRenderer;
import java.util.Hashtable;

public class BstatSettings extends GameSettings
{
    public BstatSettings(GameApp stateobj)
    {
        super(stateobj);
    }

    @Override
    public void applySetting(String s, Object obj)
    {
        super.applySetting(s, obj);
        if(s.equals("BSTAT_HEIGHT"))
        {
            GameContext apicontext = getContext();
            // The value must be a Float here, and an Integer for handedness; any other type fails
            // the cast.
            float f = ((Float)obj).floatValue();
            float f1 = apicontext.getApp().getConfig().getFloat("AVATAR_BSTAT_HEIGHT");
            // The scale is the configured reference height divided by the chosen one. For example,
            // the GameCore default of 1.65 with a chosen 1.80 gives a scale of about 0.917.
            f1 /= f;
            apicontext.getAvatar().setScale(f1);
        } else
        if(s.equals("BSTAT_IPD"))
        {
            SurfaceRenderer displayshader = getContext().getRenderer();
            // With no renderer, the eye distance is left unchanged.
            if(displayshader != null)
            {
                float f2 = ((Float)obj).floatValue();
                displayshader.getStereoSettings().setEyeDistance(f2);
            }
        } else
        if(s.equals("BSTAT_HANDEDNESS"))
        {
            int i = ((Integer)obj).intValue();
            getContext().getAvatar().setHandedness(i);
        }
    }

    @Override
    protected void populateDefaults(Hashtable hashtable)
    {
        super.populateDefaults(hashtable);
        hashtable.put("GAME_MODE", new Integer(0));
        hashtable.put("GAME_DIFFICULTY", new Integer(0));
    }
}
