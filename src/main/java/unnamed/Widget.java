/*
 * Base of screen elements that carry a position, a Sprite animation, a text, a list of item
 * records and a placement box, plus many empty hooks that subclasses override. tick drives one
 * frame: while the active flag is set it calls refreshState, handleLogic and handleTimer, the last
 * advancing animTime by animStep; after that it slides the box width toward slideWidth. Size
 * queries all go through queryBounds, which picks its source by drawKind. Many public methods only
 * forward to a hook, so overriding the hook changes every caller of it. A widget of kind 999
 * finishes and refreshes according to its group in groupPanel.
 */
package unnamed;

import java.util.ArrayList;

public abstract class Widget implements Component {
    private final Host host;
    /**
     * The same array as attributes: [6] receives the bank from setState, [7] and [8] are the width
     * and height queryBounds uses for draw kind 4, and [14] holds the text mode.
     */
    protected final short[] slots = new short[21];
    public String currentText;
    private int kind;
    private int drawKind;
    private boolean active;
    private boolean visible;
    private boolean hidden;
    private boolean focusable;
    private boolean focused;
    private boolean selectable;
    private boolean ready;
    private boolean redraw;
    private int x;
    private int y;
    private int width;
    private int height;
    private int bank;
    private int graphic;
    private int animation = -1;
    private boolean looping;
    private int animStep;
    private int animTime;
    private int flag;
    private int count;
    private int color;
    /**
     * x, y, width and height set by placeAt; all four start at the marker value, which
     * clearPosition restores and slideTo checks in box[2] to tell an unplaced box.
     */
    private final int[] box = {
            -19870226, -19870226, -19870226, -19870226
        };
    private int target;
    private int speed;
    private int holders;
    private int style;
    private int colorIndex;
    private int depth;
    private int order;
    private int selection;
    private int option = -1;
    private int textId = -1;
    private int direction = -1;
    private int directionFlags = -1;
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private int marginX;
    private int marginY;
    /**
     * Each record ends in two entries for x and y, filled by place; the values before them come
     * from addItem, addCell or addEntry.
     */
    private final ArrayList<int[]> items = new ArrayList<int[]>();
    public final short[] attributes = slots;
    public int imageId;
    public int frameId = -1;
    Panel groupPanel;
    int groupSlot;
    private int group = -1;
    private boolean blinking;
    private int slideWidth;
    private int slideSpeed;

    protected Widget() {
        this(null);
    }

    public Widget(Host host) {
        this.host = host;
    }

    public final Host getHost() {
        return this.host;
    }

    /**
     * Restarts the current animation from time 0 and asks for a redraw, without changing which
     * animation plays.
     */
    public void resetPending() {
        animTime = 0;
        redraw = true;
    }

    /**
     * Sets kind, which getKind and getType report and which isDone and refresh compare with 999;
     * drawKind is set by setKind instead.
     */
    public final void setTimerBase(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return kind;
    }

    public int getType() {
        return getKind();
    }

    /**
     * Sets drawKind, the size source of queryBounds: 4 uses slots[7] and [8], 5 the stored width
     * and height, and any other value the current Sprite frame.
     */
    public final void setKind(int drawKind) {
        this.drawKind = drawKind;
    }

    public final void setActiveFlag(boolean active) {
        this.active = active;
    }

    public final boolean isUpdatable() {
        return active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        setVisible(enabled);
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Clearing focusable also drops any focus, and setFocused refuses focus to an unfocusable
     * widget, so focused is never true while focusable is false.
     */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        if (!focusable) focused = false;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused && focusable;
    }

    public final boolean isFocused() {
        return focused;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setState(boolean state) {
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Measures at origin 0, 0, so the result is right minus left; when queryBounds writes the
     * marker into r[0] the width is 0. With drawKind 5 and width 40 it returns
     * Game.math.scale(40).
     */
    public final int getWidth() {
        int[] r = new int[4];
        queryBounds(r, 0, 0);
        return r[0] == -19870226 ? 0 : r[2] - r[0];
    }

    public final int getHeight() {
        int[] r = new int[4];
        queryBounds(r, 0, 0);
        return r[0] == -19870226 ? 0 : r[3] - r[1];
    }

    public final void setOffset(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Stores the width through Game.math.unscale; queryBounds scales it again for draw kind 5 and,
     * when positive, for the sprite case.
     */
    public final void setWidth(int width) {
        this.width = Game.math.unscale(width);
    }

    /**
     * Selects the bank and graphic that Sprite lookups use, copying the bank into slots[6] and the
     * id into imageId.
     */
    public final void setState(int bank, int id) {
        this.bank = bank;
        slots[6] = (short) bank;
        imageId = id;
        graphic = id;
    }

    public final int getState() {
        return graphic;
    }

    /**
     * Restarts from time 0; step is what each handleTimer adds to animTime, so with frames of 100
     * ms and a step of 50 the frame changes on every second tick.
     */
    public void setAnimation(int animation, boolean loop, int step) {
        this.animation = animation;
        frameId = animation;
        looping = loop;
        animStep = step;
        animTime = 0;
    }

    public final void setValue(int animation, boolean loop, int step) {
        setAnimation(animation, loop, step);
    }

    public final void setFrame(int animation, boolean loop, int step) {
        setAnimation(animation, loop, step);
    }

    /**
     * Keeps the current looping setting and uses Game.frameTime as the step.
     */
    public void setValue(int animation) {
        setAnimation(animation, looping, Game.frameTime);
    }

    public final int getValue() {
        return animation;
    }

    /** A script (kind 999) is done once its run has finished; any other widget once its animation has. */
    public final boolean isDone() {
        if (getKind() == 999) {
            // Only an open group's scripts run: one whose group closed (a panel's script closing
            // its own panel as its last step) runs no more.
            return isFinished() || groupPanel == null || !groupPanel.isEnabled(group);
        }
        // A looping animation is never done; a one-shot one is done once animTime reaches the sum
        // of its frame durations, so an animation with no defined frames, of length 0, is done at
        // once.
        return !looping && animTime >= Sprite.length(bank, graphic, animation);
    }

    public void handleTimer() {
        animTime += animStep;
    }

    protected void refreshState() {
    }

    public final void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public final void setAlpha(int argb) {
        color = argb;
    }

    public final void placeAt(int x, int y, int w, int h) {
        box[0] = x;
        box[1] = y;
        box[2] = w;
        box[3] = h;
    }

    public final void setTarget(int target) {
        this.target = target;
    }

    public final int getTarget() {
        return target;
    }

    public final void setRedraw(boolean redraw) {
        this.redraw = redraw;
    }

    public final int getSpeed() {
        return speed;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Reports no area for any index: only out[0] is written, with the marker value.
     */
    public final void queryArea(int index, int[] out, int x, int y) {
        out[0] = -19870226;
    }

    /**
     * Writes left, top, right, bottom into out with the top-left at x, y; when width or height is
     * not positive only out[0] is written, with the marker, which callers test for. In the sprite
     * case a positive stored width replaces the frame width, the height always comes from
     * frame[2], and an undefined animation gives Sprite's blank all-zero frame and so no bounds.
     */
    public final void queryBounds(int[] out, int x, int y) {
        int w;
        int h;
        switch (drawKind) {
        case 4:
            w = Game.math.scale(slots[7]);
            h = Game.math.scale(slots[8]);
            break;
        case 5:
            w = Game.math.scale(width);
            h = Game.math.scale(height);
            break;
        default:
            short[] frame = Sprite.frameAt(bank, graphic, animation, animTime, looping);
            w = Game.math.scale(width > 0 ? width : frame[1]);
            h = Game.math.scale(frame[2]);
            break;
        }
        if (w <= 0 || h <= 0) {
            out[0] = -19870226;
            return;
        }
        out[0] = x;
        out[1] = y;
        out[2] = x + w;
        out[3] = y + h;
    }

    /**
     * The x, y pairs of point set id of the widget's graphic, relative to the widget: as many as
     * out holds, then the end mark where there is room.
     */
    public final void queryPoints(int id, int[] out) {
        short[] xy = Sprite.points(bank, graphic, id);
        // Clearing the low bit of out.length keeps n even so no pair is split: with 7 slots and 10
        // coordinates n is 6, and out[6] gets the marker.
        int n = xy == null ? 0 : Math.min(xy.length, out.length & ~1);
        for (int i = 0; i < n; i++) {
            out[i] = Game.math.scale(xy[i]);
        }
        if (n < out.length) out[n] = -19870226;
    }

    public final void clearPosition(int x, int y) {
        // Clears the box only when it sits at exactly x, y, so a stale caller cannot clear a box
        // placed elsewhere since.
        if (box[0] == x && box[1] == y) placeAt(-19870226, -19870226, -19870226, -19870226);
    }

    /**
     * Besides stopping updates and hiding, animation -1 leaves the widget without a current
     * animation.
     */
    protected void saveAndStop() {
        active = false;
        visible = false;
        animation = -1;
    }

    protected void setItemIndex(int index) {
    }

    public final void setIndex(int index) {
        setItemIndex(index);
    }

    public void setMode(int mode) {
    }

    public void setText(String text) {
        currentText = text;
        redraw = true;
    }

    public final void setTextId(int id) {
        textId = id;
        // The key splits into table and entry: 2045 asks the host for entry 45 of table 1. A host
        // that is not a Component makes the cast throw.
        setText(((Component) host).getString(id / 1000 - 1, id % 1000));
    }

    /**
     * Shows the text again from its key, in the texts now loaded (a text record's key, from 1000
     * up); a script, which has none, does it for the widgets of its page (group).
     */
    public void refresh() {
        if (getKind() == 999 && groupPanel != null) {
            for (Widget w = groupPanel.firstInGroup(group); w != null; w = w.nextInGroup(group)) {
                // Scripts are skipped so that a script in the group does not walk the same group a
                // second time.
                if (w.getKind() != 999) w.refresh();
            }
        }
        // textId takes precedence; otherwise a kind-302 widget whose slot value is 1000 or more
        // reloads its text from that key in the same way.
        if (textId >= 0) setTextId(textId);
        else if (getKind() == 302 && getSlotValue() >= 1000) setText(((Component) host).getString(getSlotValue() / 1000 - 1, getSlotValue() % 1000));
        redraw = true;
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    public final void setColor(int index) {
        colorIndex = index;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setOption(int option) {
        this.option = option;
    }

    public final void clearOption() {
        option = -1;
    }

    public final void setDirection(int direction, int flags) {
        this.direction = direction;
        directionFlags = flags;
    }

    public final void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    public final void setMargins(int x, int y) {
        marginX = x;
        marginY = y;
    }

    /**
     * An index past the end of items is ignored and the old selection stays.
     */
    public final void setSelection(int index) {
        if (index < items.size()) selection = index;
    }

    public final void addItem(int a, int b, boolean on) {
        items.add(new int[] {a, b, on ? 1 : 0, 0, 0});
    }

    public final void addCell(int a, int b, int c, int d) {
        items.add(new int[] {a, b, c, d, 0, 0});
    }

    public final void addEntry(int a, int b, int c) {
        items.add(new int[] {a, b, c, 0, 0});
    }

    /**
     * Writes x and y into the last two entries, whatever the record's length; an index past the
     * end is ignored.
     */
    public final void place(int index, int x, int y) {
        if (index >= items.size()) return;
        int[] item = items.get(index);
        item[item.length - 2] = x;
        item[item.length - 1] = y;
    }

    /**
     * The selection goes back to 0 so it never points past the emptied list.
     */
    public final void clearItems() {
        items.clear();
        selection = 0;
    }

    public final void acquire() {
        holders++;
    }

    /**
     * The count never drops below zero, so an extra release is harmless.
     */
    public final void release() {
        if (holders > 0) holders--;
    }

    public Widget getRoot() {
        return this;
    }

    /**
     * A base widget has no children: both lookups return null unless a subclass overrides them.
     */
    public Widget findChild(int id) {
        return null;
    }

    public Widget findChildWithFlag(int id, int group) {
        return null;
    }

    public Widget getEventSink() {
        return this;
    }

    public void onScriptFinished(Widget script) {
    }

    public void attach(Widget owner, int flag) {
    }

    /**
     * Reads nothing and returns position unchanged, so a caller's read position stays put for a
     * base widget.
     */
    public int parseCode(byte[] data, int position, int id, int slotCount) {
        return position;
    }

    /**
     * Returns the member at the next slot of groupPanel, or null when the widget has no panel or
     * the group asked for is not its own.
     */
    public Widget nextInGroup(int group) {
        return groupPanel != null && group == this.group ? groupPanel.memberAt(group, groupSlot + 1) : null;
    }

    public final void setGroup(int group) {
        this.group = group;
    }

    public final void setLayer(int layer) {
        setDepth(layer);
    }

    public final int getDepth() {
        return depth;
    }

    public final boolean isVisible() {
        // hidden overrides visible: a hidden widget stays invisible whatever setVisible was given.
        return visible && !hidden;
    }

    public void tick() {
        if (isUpdatable()) {
            refreshState();
            handleLogic();
            handleTimer();
        }
        // The slide runs even while the widget is inactive.
        if (slideSpeed > 0 && box[2] != slideWidth) {
            // Steps box[2] toward slideWidth without passing it: from 10 toward 25 at speed 6 it
            // gives 16, 22, then 25.
            int w = box[2] < slideWidth ? Math.min(box[2] + slideSpeed, slideWidth) : Math.max(box[2] - slideSpeed, slideWidth);
            placeAt(box[0], box[1], w, box[3]);
        }
    }

    public void handleLogic() {
    }

    public void setActive(boolean active) {
        setActiveFlag(active);
    }

    public final int getAnimation() {
        return getValue();
    }

    public final boolean isAnimationFinished() {
        return isDone();
    }

    public final void setImage(int animation, boolean loop, int step) {
        setAnimation(animation, loop, step);
    }

    public final void setSprite(int animation, boolean loop, int step) {
        setAnimation(animation, loop, step);
    }

    public final void setSource(int sheet, int id) {
        setState(sheet, id);
    }

    public final void setSprite(int sheet, int id) {
        setState(sheet, id);
    }

    public final void setAttribute(int sheet, int id) {
        setState(sheet, id);
    }

    public final void setAlignment(int sheet, int id) {
        setState(sheet, id);
    }

    public final void setFrame(int sheet, int id) {
        setState(sheet, id);
    }

    /**
     * Changes only the bank and keeps the current graphic.
     */
    public final void setState(int sheet) {
        setState(sheet, graphic);
    }

    public int getAltValue() {
        return -1;
    }

    public final int getTargetId() {
        return getAltValue();
    }

    public final int getLinkId() {
        return getAltValue();
    }

    public void setSelected(boolean selected) {
    }

    public final void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
    }

    public void applyPacket(short[] packet) {
    }

    /**
     * The record goes to applyPacket, which does nothing unless a subclass overrides it.
     */
    public final void load(short[] record) {
        applyPacket(record);
    }

    public void setPlayerSlot(int slot) {
    }

    public final void setSlot(int slot) {
        setPlayerSlot(slot);
    }

    public final void setTextMode(int mode) {
        slots[14] = (short) mode;
    }

    public final void setTextStyle(int mode) {
        setTextMode(mode);
    }

    public final void setHighlight(int style) {
        setStyle(style);
    }

    public final int getTop() {
        int[] r = new int[4];
        queryBounds(r, getX(), getY());
        // Without bounds the top falls back to the y position.
        return r[0] == -19870226 ? getY() : r[1];
    }

    public final int getBaseY() {
        return getTop();
    }

    public final int getMidY() {
        return getTop() + (getHeight() >> 1);
    }

    public final void setScale(int scale) {
        setTarget(scale);
    }

    public final int getScale() {
        return getTarget();
    }

    public int getSlotValue() {
        return -1;
    }

    public final int getTextId() {
        // A text key set through setTextId takes precedence over the slot value of a subclass.
        return textId >= 0 ? textId : getSlotValue();
    }

    public void startFade(int color, int mode, int steps) {
    }

    public boolean stepFade() {
        return true;
    }

    public final void setBackground(int color, int mode, int steps) {
        startFade(color, mode, steps);
    }

    public boolean isFinished() {
        // stepFade returns true here, so a script without its own fade counts as finished at once.
        return stepFade();
    }

    public void layoutByRatio(int percent) {
    }

    public final void setProgress(int percent) {
        layoutByRatio(percent);
    }

    public final void setBlinking(boolean blinking) {
        this.blinking = blinking;
    }

    public final void slideTo(int x, int y, int width, int speed) {
        slideWidth = width;
        slideSpeed = speed;
        // With a positive speed and an already placed box, the width starts from the current
        // box[2] and tick slides it; otherwise it is set to width straight away. The height comes
        // from getHeight, so it follows queryBounds.
        placeAt(x, y, speed > 0 && box[2] != -19870226 ? box[2] : width, getHeight());
    }

    public void showTwoDigit(int value) {
    }

    public void handleCount(int value) {
    }

    public void beginHold() {
    }

    public void showTime(int value) {
    }

    /**
     * These setters only forward to hooks that are empty here, so a subclass gives them effect by
     * overriding the hook.
     */
    public void setQuality(int value) {
        showTwoDigit(value);
    }

    public void applyQuality(int value) {
        handleCount(value);
    }

    public void refreshWidgets() {
        beginHold();
    }

    public void setTime(int value) {
        showTime(value);
    }

    public void resetToStart() {
    }

    public void showDigits(int value) {
    }

    public void showLap(int index) {
    }

    public void showScore(int value) {
    }

    public void showCount(int count) {
    }

    public void showValue(int value) {
    }

    public void setAt(int x, int y) {
    }

    public void selectIndex(int index, int level) {
    }

    public void showOption(int x, int y, int level, int stage) {
    }

    public void aimAt(int targetX, int targetY, int anchor, int preserve, int fixed) {
    }

    public void showPanel() {
    }

    public void hidePanel() {
    }

    public void scrollTo(int x, int y) {
        setAt(x, y);
    }

    public void setVolume(int level) {
        showCount(level);
    }

    public void setAmount(int value) {
        showDigits(value);
    }

    public void applyAmount(int value) {
        showValue(value);
    }

    public void setLives(int value) {
        showScore(value);
    }

    public void setBonus(int value) {
        showScore(value);
    }

    public void clear() {
        resetToStart();
    }

    public void moveTo(int x, int y, int level, int stage) {
        showOption(x, y, level, stage);
    }

    public void setValue(int value, int flags) {
        selectIndex(value, flags);
    }

    public void setBoxes(int x, int y, int size, int index, int mode) {
        aimAt(x, y, size, index, mode);
    }

    /**
     * pauseMusic and resumeMusic reach hidePanel and showPanel, both empty in this class.
     */
    public void pauseMusic() {
        hidePanel();
    }

    public void resumeMusic() {
        showPanel();
    }
}
