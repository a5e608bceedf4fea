/*
 * Sign-in and sign-out happen on the next dispatchValue tick, with no network and with the fixed
 * local player. Posted scores and achievements are kept only in memory for the run. Cloud slots
 * are plain files, and a hasKey that finds one queues it for delivery to the listener on the next
 * tick. Link lookups resolve to null, and onTick and onProcess always give false.
 */
package stubs;

import app.config.AppConfig;
import app.game.GameContext;
import app.log.Diagnostics;
import app.scene5.CloudListener;
import app.scene5.CloudServiceBase;
import game.NamedValue;
import game.ScoreModifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stands in for a platform's sign-in and game services (GOOGLE, APPLE, AMAZON, TWITTER, META),
 * which cannot be reached here. A press of its sign-in button signs the local player in, or out
 * when signed in; the scores and achievements posted to it are kept for the run; its cloud save
 * slots are files in the app's files folder (cloud/SOURCE/ID). The local player's picture is an
 * image of the game's assets. What it does goes to the game's log.
 */
public class GameService extends CloudServiceBase {
    /** The id of the local player. */
    public static final String LOCAL_PLAYER = "local";
    /** The local player's profile picture, an image of the game's assets. */
    private static final String LOCAL_PICTURE = "UI/LocalPlayer";

    private final String source;
    private final File slots;
    private final Hashtable<String, Integer> scores = new Hashtable<String, Integer>();
    private final Hashtable<String, Integer> achievements = new Hashtable<String, Integer>();
    /** The slots a load asked for, delivered on the next tick. */
    private final Vector<String> requested = new Vector<String>();
    private CloudListener listener;
    private boolean signInRequested;
    private boolean signOutRequested;

    public GameService(GameContext context, String source) {
        super(context, source);
        this.source = source;
        this.slots = new File(new File(context.getFilesDir(), "cloud"), source);
    }

    /**
     * Each service has a sign-in button in the settings, one of the two square ones (the wide ones
     * take more room than the settings' row has); all post and save.
     */
    @Override
    protected void setDefaults(AppConfig config) {
        super.setDefaults(config);
        String name = getName();
        config.putInt("BUTTON_SUBTYPE_SIGNIN", "APPLE".equals(name) || "TWITTER".equals(name) ? 67 : 69);
        config.putBoolean("LEADERBOARD_POSTING_ENABLED", true);
        config.putBoolean("ACHIEVEMENT_POSTING_ENABLED", true);
        config.putBoolean("CLOUD_CLIENT_ENABLED", true);
    }

    /** The sign-in button asks to sign in. */
    @Override
    public void setIdle() {
        super.setIdle();
        signInRequested = true;
    }

    /** The sign-in button asks to sign out. */
    @Override
    public void setBusy() {
        super.setBusy();
        signOutRequested = true;
    }

    /** Carries out the requests made since the last tick, then ticks the players. */
    @Override
    protected void dispatchValue(int data) {
        if (signInRequested) {
            signInRequested = false;
            setConnected(true);
            setActiveId(LOCAL_PLAYER);
            getActiveItem().getProperties().putString("PICTURE_URI", LOCAL_PICTURE);
            Diagnostics.emit(source, "signIn", "local player " + getActiveItem().getDisplayName());
        }
        if (signOutRequested) {
            signOutRequested = false;
            setConnected(false);
            Diagnostics.emit(source, "signOut", "local player");
        }
        while (requested.size() > 0) {
            String id = requested.remove(0);
            if (listener != null) {
                listener.onCloudData(id, read(id));
            }
        }
        super.dispatchValue(data);
    }

    /** Keeps a posted score; the best one per board stands. */
    @Override
    protected int applyModifier(ScoreModifier modifier, String board, int value, int score) {
        Integer best = scores.get(board);
        if (best == null || score > best.intValue()) {
            scores.put(board, Integer.valueOf(score));
        }
        Diagnostics.emit(source, "postScore", board + " " + score);
        return 0;
    }

    /** Keeps a posted achievement step. */
    @Override
    protected boolean applyValue(NamedValue value, String name, int step) {
        achievements.put(name, Integer.valueOf(step));
        Diagnostics.emit(source, "postAchievement", name + " " + step);
        return true;
    }

    @Override
    public void setListener(CloudListener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    /** True when save slot id is kept; it is then delivered on the next tick. */
    @Override
    public boolean hasKey(String id) {
        if (!isConnected() || !new File(slots, id).isFile()) {
            return false;
        }
        requested.add(id);
        return true;
    }

    /** Keeps data as save slot id. */
    @Override
    public boolean onData(String id, byte[] data, app.resource.ResourceRef ref) {
        if (!isConnected()) {
            return false;
        }
        slots.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(slots, id));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        Diagnostics.emit(source, "save", "slot " + id + " (" + data.length + " bytes)");
        return true;
    }

    private byte[] read(String id) {
        try {
            InputStream in = new FileInputStream(new File(slots, id));
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The services have no home pages here. */
    @Override
    protected String resolveUri(String uri) {
        return null;
    }

    @Override
    protected String mapMobileUri(String uri) {
        return null;
    }

    @Override
    protected boolean onTick() {
        return false;
    }

    @Override
    protected boolean onProcess() {
        return false;
    }
}
