package app.game.combat;

import app.geom.Transform;
import app.scene3.SceneNode;
import app.util.ArrayUtil;
import app.vecmath.Vector3;

public abstract class SteeredVehicle extends CooldownWeapon
{
    //
    // Protected data
    //
    protected float steerRate = 0.025f;
    protected float lateralRate = 0.3f;
    protected float heightOffset;

    //
    // Trail and steering state
    //
    private int trailCountdown;
    Vector3 trailPoints[] = new Vector3[20];
    private SceneNode steerTarget;
    private int trailIndex = 0;

    //
    // Constructor
    //
    SteeredVehicle(BattleLevel pool, int weaponCode)
    {
        super(pool, weaponCode);
    }

    //
    // Finds a suitable cruise missile target, if one exists.
    //
    protected static SceneNode findNearestTarget(Vector3 origin,
        float heading, SceneNode[] targets)
    {
        // Find the node ahead in X with the smallest Z offset
        int best = -1;
        // The 10000 Z sentinel means a target is picked only if its sideways offset is under 10000
        // units. This overwrites scratchB, scratchC and scratchD.
        scratchC.set(0, 10000, 10000);
        for (int i = 0; i < targets.length; i++)
        {
            SceneNode t = targets[i];
            if (t != null)
            {
                Transform m = t.getMatrix();
                Vector3 target = scratchB;
                m.getTranslationVec(target);
                Vector3 offset = scratchD;
                offset.setDifference(target, origin);
                offset.y = 0;
                // Rotating by -heading puts the offset in the missile's frame, so positive X means
                // ahead.
                offset.setRotatedAroundY(offset, -heading);
                if (offset.x > 0)
                {
                    if (Math.abs(offset.z) < Math.abs(scratchC.z))
                    {
                        scratchC.copyFrom(offset);
                        best = i;
                    }
                }
            }
        }

        // If that fails, fall back to picking an index from the whole array
        if (best == -1)
        {
            best = ArrayUtil.pickIndex(targets, 0, targets.length);
        }

        // If the fallback also yields -1, there is no target.
        if (best == -1)
        {
            return null;
        }
        return targets[best];
    }

    //
    // Fires the missile
    //
    @Override
    public void fire(Vector3 origin, Vector3 目标, float speed, float damage,
        SceneNode[ ] hostiles)
    {
        // Perform generic fire
        super.fire(origin, 目标, speed, damage, hostiles);

        // Place the missile at the origin, raised by the height offset
        Transform m = prepareMatrix();
        // Axis 1 holds the heading angle. A heading of 0 points along +X, and a larger angle turns
        // toward -Z.
        float a = m.getAxis(1);
        m.setTranslation(origin.x, origin.y + heightOffset, origin.z);

        // Set the aim along the heading
        aim.set(this.speed * (float)Math.cos(a), 0,
            -this.speed * (float)Math.sin(a));
            
        // Find the steering target along the velocity line
        steerTarget = findNearestTarget(origin, a, hostiles);

        // Start the trail countdown
        trailCountdown = 33;
    }

    //
    // Accelerates and rotates the missile
    //
    @Override
    protected void onStatusChanged(int delta)
    {
        // Do nothing if not active
        if (cooldown == 0) return;

        // Get the position
        Transform m = prepareMatrix();
        Vector3 p = scratchA;
        m.getTranslationVec(p);

        // If the trail countdown is expired, record a point and
        // reset the countdown
        trailCountdown -= delta;
        if (trailCountdown <= 0)
        {
            // Adding instead of assigning keeps the overshoot. For example, a countdown of 5 with
            // a delta of 16 becomes 22, so points stay 33 apart on average.
            trailCountdown += 33;
            if (trailPoints[trailIndex] == null)
            {
                trailPoints[trailIndex] = new Vector3();
            }
            trailPoints[trailIndex++].copyFrom(p);
            // The trail is a 20-slot ring, so the oldest point is overwritten after wrapping.
            if (trailIndex == trailPoints.length)
            {
                trailIndex = 0;
            }
        }

        // Get the heading and the time factor for this step
        float a = m.getAxis(1);
        float f = MathUtil.indexToFactor(delta);

        // Turn toward the steering target
        if (steerTarget != null)
        {
            // Get the target position
            Transform targetM = steerTarget.getMatrix();
            Vector3 target = scratchB;
            targetM.getTranslationVec(target);
            
            // Convert the target into a local position
            Vector3 lp = scratchD;
            lp.setDifference(target, p);
            
            // Move toward the proper height
            if (lp.y < -1.0f)
            {
                // Within 1 unit of the target's height, the missile does not climb or dive.
                p.y -= lateralRate * f;
            }
            else if (lp.y > 1.0f)
            {
                p.y += lateralRate * f;
            }

            // Align to the relative angle
            float before = a;
            lp.y = 0;
            lp.setRotatedAroundY(lp, -a);
            if (lp.x > 0)
            {
                // When the target is ahead, a 1-unit sideways dead zone stops the heading from
                // jittering. When it is behind, the missile always turns.
                if (lp.z > 1) a -= steerRate * f;
                else if (lp.z < -1) a += steerRate * f;
            }
            else
            {
                if (lp.z > 0) a -= steerRate * f;
                else a += steerRate * f;
            }
            // A float remainder keeps its sign, so the angle stays between -2π and 2π.
            a %= (float)(2 * Math.PI);
            if (a != before)
            {
                m.setFloatAt(1, a % (float)(2 * Math.PI));
            }
        }
        
        // Move along the heading
        aim.x = speed * f * (float)Math.cos(a);
        aim.z = -speed * f * (float)Math.sin(a);
        // aim becomes this step's displacement, scaled by f, and replaces the unscaled velocity
        // set in fire.
        p.add(aim);
        m.setTranslation(p.x, p.y, p.z);

        // While firing, on the matching frame, trigger the enemy missile
        // effect relative to the player
        if (firing)
        {
            LevelScene pd = getPool().game;
            if (pd.frameCounter == flags)
            {
                Vector3 playerP = pd.getPlayer().getPosition();
                SoundBank soundBank = pd.getGameState();
                if (soundBank != null)
                {
                    // These are the player's X, Y and Z offsets from the missile.
                    float player = playerP.x - p.x;
                    float height = playerP.y - p.y;
                    float alt = playerP.z - p.z;
                    pd.drawSpriteEffect(getPhysics(), soundBank.enemyMissileSound,
                                        player, height, alt);
                }
            }
        }

        // Continue status change processing
        super.onStatusChanged(delta);
    }
}
