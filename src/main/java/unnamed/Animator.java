/*
 * Moves its owner Actor toward a target on the ground plane at a set speed, one step a frame.
 * moveTo sets the goal, step (run from Actor.updateLogic) writes the next point into the owner's
 * move fields, and arrival or stop ends the move.
 */
package unnamed;

public final class Animator implements Component {
    private final Actor owner;
    private boolean moving;
    private int targetX;
    private int targetZ;
    private int speed;
    private boolean turn;

    public Animator(Actor owner) {
        this.owner = owner;
    }

    public final void moveTo(int x, int z, int speed, boolean turn) {
        this.targetX = x;
        this.targetZ = z;
        this.speed = speed;
        this.turn = turn;
        this.moving = true;
        this.owner.moveFinished = false;
    }

    final void step() {
        if (!this.moving) {
            return;
        }
        Actor actor = this.owner;
        int dx = this.targetX - actor.posX;
        int dz = this.targetZ - actor.posZ;
        int distance = Game.math.length(dx, dz);
        // speed is in world units a second.
        int step = Game.math.perFrame(this.speed);
        if (distance <= step) {
            actor.moveX = this.targetX;
            actor.moveZ = this.targetZ;
            this.moving = false;
            actor.moveFinished = true;
            return;
        }
        // Otherwise each axis takes its share of the step, truncated: dx 30, dz 40, distance 50
        // and step 5 give moves of 3 and 4.
        actor.moveX = actor.posX + dx * step / distance;
        actor.moveZ = actor.posZ + dz * step / distance;
        if (this.turn) {
            actor.setHeading(Game.math.directionOf(dx, dz));
        }
    }

    final void stop() {
        this.moving = false;
    }
}
