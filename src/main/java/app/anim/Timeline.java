/*
 * For each channel whose segment holds the time, samples the channel's clip at the matching clip
 * time into a scratch array and passes the values to the node by property id. A timeline does
 * nothing until commit sets its flag, and again after destroy clears it. Copies get new channels
 * and segments but share the clips.
 */
package app.anim;

import app.scene3.SceneNode;
import app.util.Copyable;

/**
 * The animation of a node: channels that each play a clip over a segment of time. At a time, each
 * channel whose segment holds the time applies its clip's values to the node; the result of
 * depthFor tells when the node needs asking again: 0 while something plays, Integer.MAX_VALUE when
 * nothing does. Changes to channels take effect on commit.
 */
public class Timeline implements Copyable {

    private final Channel[] channels;
    private boolean committed;
    /**
     * Grown to the largest value count seen so far and reused across calls.
     */
    private float[] scratch = new float[4];

    public Timeline(int[] properties) {
        channels = new Channel[properties.length];
        for (int i = 0; i < properties.length; i++) {
            channels[i] = new Channel(properties[i]);
        }
    }

    protected Timeline(Timeline source) {
        channels = new Channel[source.channels.length];
        for (int i = 0; i < channels.length; i++) {
            Channel from = source.channels[i];
            channels[i] = new Channel(from.getProperty());
            channels[i].setClip(from.getClip());
            channels[i].getSegment().setRange(from.getSegment().getStart(), from.getSegment().getEnd());
            channels[i].getSegment().setValue(from.getSegment().getValue(), from.getSegment().getValueTime());
        }
        // The copy keeps the committed state, so a copy of a playing timeline plays at once.
        committed = source.committed;
    }

    public final int getChannelCount() {
        return channels.length;
    }

    public final Channel getChannel(int index) {
        return channels[index];
    }

    /** Makes the channels' current clips and segments the ones that play. */
    public void commit() {
        committed = true;
    }

    public int depthFor(SceneNode node, int time) {
        if (!committed) {
            return Integer.MAX_VALUE;
        }
        int result = Integer.MAX_VALUE;
        for (int i = 0; i < channels.length; i++) {
            Channel channel = channels[i];
            Clip clip = channel.getClip();
            Segment segment = channel.getSegment();
            if (clip == null || !segment.contains(time)) {
                continue;
            }
            int count = clip.getValueCount();
            if (scratch.length < count) {
                scratch = new float[count];
            }
            // sample writes out.length values, so the array must match the clip's count exactly; a
            // clip with fewer values than scratch holds gets a fresh array of its own size.
            float[] values = count == scratch.length ? scratch : new float[count];
            // The segment's value shifts the start into the clip: segment start 1000, value 250
            // and time 1100 give clip time 350.
            clip.sample(time - segment.getStart() + (int) segment.getValue(), values);
            node.applyValue(channel.getProperty(), values);
            result = 0;
        }
        return result;
    }

    public void destroy() {
        for (int i = 0; i < channels.length; i++) {
            channels[i].setClip(null);
        }
        committed = false;
    }

    @Override
    public Object copy() {
        return new Timeline(this);
    }
}
