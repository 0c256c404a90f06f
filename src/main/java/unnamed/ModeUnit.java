/*
 * Picks a graphic and a sprite for modes 0 to 2 in setMode; in those modes each logic tick calls
 * onAnimationDone once the animation has finished. The unit is drawn on panel layer 2 while shown.
 */
package unnamed;

public final class ModeUnit extends Entity implements Component {
    public ModeUnit(Panel panel) {
        super(panel);
    }

    public final void onHide() {
        this.getPanel().removeFromLayer(this, 2);
    }

    public final void setMode(int newMode) {
        // Reset runs before the new mode is stored; any value outside 0 to 2 is stored but changes
        // no graphic.
        this.onLevelReset();
        this.mode = (byte) newMode;
        switch (newMode) {
            case 0:
                this.setGraphic(1, 1);
                this.setSprite(17, false, Game.defaultTiming);
                return;
            case 1:
                this.setGraphic(2, 20);
                this.setSprite(0, false, Game.defaultTiming);
                return;
            case 2:
                this.setGraphic(2, 21);
                this.setSprite(0, false, Game.defaultTiming);
                break;
            default:
                break;
        }
    }

    protected final void updateLogic() {
        super.updateLogic();
        // Modes outside 0 to 2 never trigger onAnimationDone.
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                if (this.isAnimationDone()) {
                    this.onAnimationDone();
                }
                break;
            default:
                break;
        }
    }

    public final void onShow() {
        this.getPanel().addToLayer(this, 2);
    }
}
