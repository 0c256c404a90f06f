/*
 * A broad interface in which every method has a default: getters give 0, false or null, and
 * commands do nothing. An implementer overrides only what it serves, so a call to a method it does
 * not serve is ignored or reads a neutral value. Three defaults forward instead of idling: play
 * goes to postEventPair, nextAt to nextInGroup, and ackWidget to reset.
 */
package unnamed;

public interface Component {
    default void attach() {
    }

    default void detach() {
    }

    /**
     * An object that does not override these reads as standing at 0,0, which
     * Entity.distanceBetween and Actor.lookAt then measure from.
     */
    default int getPosX() {
        return 0;
    }

    default int getPosZ() {
        return 0;
    }

    /**
     * Ignored by default; Actor's setPosition, which has the same signature, places the actor.
     */
    default void setPosition(int x, int y, int z) {
    }

    default int getDuration() {
        return 0;
    }

    default int getActionType() {
        return 0;
    }

    default int getLinkedId() {
        return 0;
    }

    default Component getNext() {
        return null;
    }

    default int getAnimType() {
        return 0;
    }

    default int getSpeed() {
        return 0;
    }

    default void activate(int duration) {
    }

    /**
     * false by default, so a component that does not override canUse is never usable, and use then
     * does nothing.
     */
    default boolean canUse() {
        return false;
    }

    default void use() {
    }

    default void onLevelReset() {
    }

    /**
     * 0 by default, while Actor returns -1 when it has no params, so 0 does not mean none for
     * every implementer.
     */
    default int getId() {
        return 0;
    }

    default int getType() {
        return 0;
    }

    default int getDamage() {
        return 0;
    }

    default void release(Component other) {
    }

    /**
     * These defaults treat every place as open terrain 0 in direction 0; a stage that keeps this
     * isBlocked never makes Actor.checkCollision stop a move.
     */
    default int directionOf(int dx, int dz) {
        return 0;
    }

    default int getTerrain(int x, int z) {
        return 0;
    }

    default boolean isBlocked(int x, int z) {
        return false;
    }

    default int tileToX(int column) {
        return 0;
    }

    default int tileToZ(int row) {
        return 0;
    }

    /**
     * findPath writes into the caller's path array, and the default leaves that array as it was.
     */
    default void findPath(int fromX, int fromZ, int toX, int toZ, int boxX, int boxZ, int boxW, int boxH, short[] path) {
    }

    /**
     * Actor.initialize casts the result and calls prepare on it, so the stage it uses must
     * override createObject for type 3; a null from here would fail there.
     */
    default Component createObject(int type) {
        return null;
    }

    default Component lookup(int id) {
        return null;
    }

    /**
     * A two-argument overload beside setPosition(x, y, z); neither calls the other.
     */
    default void setPosition(int x, int y) {
    }

    default void setEnabled(boolean enabled) {
    }

    default void setCode(int code) {
    }

    default String getString(int table, int index) {
        return null;
    }

    default Component getController() {
        return null;
    }

    default void handleCommand(int command, int value) {
    }

    /**
     * Passes event, value and player to postEventPair in that order, so an implementer that
     * overrides only postEventPair also serves play.
     */
    default void play(int event, int value, int player) {
        postEventPair(event, value, player);
    }

    default Component getWidget(int id) {
        return null;
    }

    default void setDigit(int digit) {
    }

    default void updateHint(int percent) {
    }

    default void markReady() {
    }

    default void showAt(int x, int y, int anchor, int preserve, int fixed) {
    }

    default void postEvent(int event) {
    }

    default void postEventValue(int event, int value) {
    }

    default void postEventPair(int event, int a, int b) {
    }

    default void postEventTriple(int event, int a, int b, int c) {
    }

    default void postEventRect(int event, int x, int y, int w, int h) {
    }

    default void sendCommand(int a, int b) {
    }

    default void sendCommandValue(int a, int b, int c) {
    }

    default void sendCommandPair(int a, int b, int c, int d) {
    }

    default int getScreenState() {
        return 0;
    }

    default void resetButtons() {
    }

    default void finishRound() {
    }

    default void showOverlay() {
    }

    default void hideOverlay() {
    }

    default void showIntro() {
    }

    default void hideIntro() {
    }

    default void dispatchCommand(int group) {
    }

    default void resetCommand(int group) {
    }

    default void releaseWidget(int script, int group) {
    }

    default void checkPending() {
    }

    default void setSlot(int a, int b) {
    }

    default void previousPage() {
    }

    default void nextPage() {
    }

    default void firstPage() {
    }

    default void lastPage() {
    }

    default void enterState(int mode, int titleId, int infoId, int point) {
    }

    default void leaveState() {
    }

    default void retryState() {
    }

    default void setupEntryScreen() {
    }

    default void attachScreen(Component screen) {
    }

    default void refreshScreen() {
    }

    default void stopTimer() {
    }

    default void finishClosing() {
    }

    default void dismiss() {
    }

    default void rebuild() {
    }

    default void initPurchase() {
    }

    default void setChoice(int slot, int value) {
    }

    default void resetPendingAction() {
    }

    default void confirmChoice() {
    }

    default void cancelChoice() {
    }

    default void nextTier() {
    }

    default void previousTier() {
    }

    /**
     * nextAt forwards here, so overriding nextInGroup is enough for both.
     */
    default Component nextInGroup(int group) {
        return null;
    }

    default Component nextAt(int group) {
        return nextInGroup(group);
    }

    default void load(short[] record) {
    }

    default void setGroup(int group) {
    }

    default void setActive(boolean active) {
    }

    default void setVisible(boolean visible) {
    }

    default void show() {
    }

    default void hide() {
    }

    default int getX() {
        return 0;
    }

    default int getY() {
        return 0;
    }

    default int getMidY() {
        return 0;
    }

    default void setText(String text) {
    }

    default void refresh() {
    }

    default void setProgress(int percent) {
    }

    /**
     * A component that does not override isFinished never reports finishing.
     */
    default boolean isFinished() {
        return false;
    }

    default boolean isFocused() {
        return false;
    }

    /**
     * The default gives 0, not the value, so a scale left unoverridden turns any size into 0.
     */
    default int scale(int value) {
        return 0;
    }

    default void start() {
    }

    default void reset() {
    }

    /**
     * Calls reset, so acknowledging a widget resets it unless ackWidget itself is overridden.
     */
    default void ackWidget() {
        reset();
    }

    default void setVolume(int level) {
    }

    default void moveTo(int x, int y, int level, int stage) {
    }

    default void setValue(int value, int flags) {
    }

    default void setBoxes(int x, int y, int size, int index, int mode) {
    }

    default void clear() {
    }

    default void showNumber(int number) {
    }

    default void pauseMusic() {
    }

    default void resumeMusic() {
    }

    default int getMode() {
        return 0;
    }

    default int getScore() {
        return 0;
    }

    default int getLevelScore() {
        return 0;
    }

    /**
     * null by default, while Actor returns its four-entry box, so code calling through Component
     * must allow for null.
     */
    default int[] getBounds() {
        return null;
    }

    default boolean isEnabledSlot() {
        return false;
    }
}
