/*
 * Loads three UI sounds from the "/Audio/" folder through the SoundPlayer base and binds them to
 * slots when the layout is built. Slots 0 to 2 share one DrawList of state flags, while slot 3 has
 * no flags and plays the default sound.
 */
package app.ui2;

import text.DefaultFont;
import app.draw.DrawList;
import app.units.SoundChannel;
import app.units.SoundPlayer;

public class AudioPanel extends SoundPlayer
{

    private DrawList stateFlags;
    protected DefaultFont buttonPressSound;
    protected DefaultFont userProgressSound;
    protected DefaultFont userRewardSound;
    protected DefaultFont defaultSound;

    public AudioPanel(SoundChannel menuaudio)
    {
        super(menuaudio, "/Audio/");
        stateFlags = new DrawList(new int[] {
            508, -2
        });
        buttonPressSound = loadSound("UIButton_Press");
        userProgressSound = loadSound("UIUserProgress_Small");
        userRewardSound = loadSound("UIUserReward_Small");
        // The default sound is the button-press clip itself, so slot 3 plays the same sound as
        // slot 0 unless a subclass reassigns this protected field before buildLayout runs.
        defaultSound = buttonPressSound;
    }

    @Override
    protected void buildLayout()
    {
        super.buildLayout();
        assignSound(0, 0, stateFlags, buttonPressSound);
        assignSound(0, 1, stateFlags, userProgressSound);
        assignSound(0, 2, stateFlags, userRewardSound);
        assignSound(0, 3, null, defaultSound);
    }
}
