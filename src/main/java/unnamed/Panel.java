package unnamed;

public abstract class Panel extends Widget implements Host {
    private final java.util.ArrayList<java.util.ArrayList<Component>> layers = new java.util.ArrayList<java.util.ArrayList<Component>>();
    /** Widgets and scripts of each group 0..39, in the order they were added. */
    private final Widget[][] groups = new Widget[40][];
    private final int[] groupSizes = new int[40];
    /** Per group: its widgets and scripts are ticked (panel visible) / drawn (layer visible). */
    private final boolean[] updating = new boolean[40];
    private final boolean[] drawn = new boolean[40];

    public final void addToLayer(Component object, int layer) {
        while (this.layers.size() <= layer) {
            this.layers.add(new java.util.ArrayList<Component>());
        }
        java.util.ArrayList<Component> list = this.layers.get(layer);
        if (!list.contains(object)) {
            list.add(object);
        }
    }

    public final void removeFromLayer(Component object, int layer) {
        if (layer < this.layers.size()) {
            this.layers.get(layer).remove(object);
        }
    }

    public final Component findObject(int id, int group) {
        return Session.stage.findObject(id, group);
    }

    public final Component lookup(int id) {
        return Session.stage.lookup(id);
    }

    public final Component createObject(int type) {
        return Session.stage.createObject(type);
    }

    public final int getTerrain(int x, int z) {
        return Session.stage.getTerrain(x, z);
    }

    public final boolean isBlocked(int x, int z) {
        return Session.stage.isBlocked(x, z);
    }

    public final int tileToX(int column) {
        return Session.stage.tileToX(column);
    }

    public final int tileToZ(int row) {
        return Session.stage.tileToZ(row);
    }

    public final void findPath(int fromX, int fromZ, int toX, int toZ, int boxX, int boxZ, int boxW, int boxH, short[] path) {
        Session.stage.findPath(fromX, fromZ, toX, toZ, boxX, boxZ, boxW, boxH, path);
    }

    public final void addToGroup(Component object, int group) {
        Widget[] members = groups[group];
        if (members == null || groupSizes[group] == members.length) {
            members = new Widget[members == null ? 16 : members.length << 1];
            if (groups[group] != null) {
                System.arraycopy(groups[group], 0, members, 0, groupSizes[group]);
            }
            groups[group] = members;
        }
        Widget widget = (Widget) object;
        widget.groupPanel = this;
        widget.groupSlot = groupSizes[group];
        widget.setGroup(group);
        members[groupSizes[group]++] = widget;
    }

    /** The widget with this id in the group; scripts (kind 999) are not widgets to drive. */
    public Widget findChildWithFlag(int id, int group) {
        for (int i = 0; i < groupSizes[group]; i++) {
            Widget child = groups[group][i];
            if (child.getId() == id && child.getKind() != 999) {
                return child;
            }
        }
        return null;
    }

    public Widget findChild(int id) {
        for (int group = 0; group < groups.length; group++) {
            Widget child = findChildWithFlag(id, group);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Focuses the focusable widget with this id, and no other; -1 focuses none. */
    public final void focusChild(int id) {
        for (int group = 0; group < groups.length; group++) {
            for (int i = 0; i < groupSizes[group]; i++) {
                Widget child = groups[group][i];
                child.setFocused(id >= 0 && child.getId() == id);
            }
        }
    }

    /** A pause takes the focus off the widgets; Game keeps its id for restoreFocus. */
    public final void releaseFocus() {
        focusChild(-1);
    }

    public final void restoreFocus() {
        Game.instance.updateFocus();
    }

    /** The run is over: no widget keeps the focus, nor gets it back. */
    public final void cancelFocus() {
        GameCanvas.resetSelection();
    }

    /** The screen keeps no counters or rows of its own to reset. */
    public void resetCounters() {
    }

    public void resetRows() {
    }

    final Widget memberAt(int group, int slot) {
        return slot < groupSizes[group] ? groups[group][slot] : null;
    }

    public final Widget firstInGroup(int group) {
        return memberAt(group, 0);
    }

    public final Widget firstAt(int group) {
        return firstInGroup(group);
    }

    public final void clearGroup(int group) {
        for (int i = 0; i < groupSizes[group]; i++) {
            Widget member = groups[group][i];
            member.groupPanel = null;
            member.saveAndStop();
            groups[group][i] = null;
        }
        groupSizes[group] = 0;
    }

    public final void unloadLayer(int group) {
        clearGroup(group);
    }

    /** The member of the group with this id, of this kind (999 = script), or of any kind when anyKind. */
    private Component scan(int id, int group, int kind, boolean anyKind) {
        for (int i = 0; i < groupSizes[group]; i++) {
            Widget member = groups[group][i];
            if (member.getId() == id && (anyKind || member.getType() == kind)) {
                return member;
            }
        }
        return null;
    }

    public final Component findWidget(int id, int group, int kind) {
        return scan(id, group, kind, false);
    }

    public final Component findChild(int id, int kind) {
        for (int group = 0; group < groups.length; group++) {
            Component member = scan(id, group, kind, false);
            if (member != null) {
                return member;
            }
        }
        return null;
    }

    public final Component findComponent(int id, int group) {
        return scan(id, group, 0, true);
    }

    public final Component getChild(int id) {
        return findChild(id);
    }

    /** The world object with this id in this group. */
    public final Component getChild(int id, int group) {
        return findObject(id, group);
    }

    public boolean isEnabled(int group) {
        return updating[group];
    }

    public final void setPanelVisible(int group, boolean on) {
        updating[group] = on;
    }

    public final void setLayerVisible(int group, boolean on) {
        drawn[group] = on;
    }

    public final void setGroupVisible(int group, boolean on) {
        setLayerVisible(group, on);
    }

    public final void setOption(int group, boolean on) {
        setPanelVisible(group, on);
    }

    public final void showScreen(int group, boolean on) {
        setPanelVisible(group, on);
        setLayerVisible(group, on);
    }

    /** One frame: each widget and script of every updating group, groups in order 0..39. */
    public void updateScreen() {
        for (int group = 0; group < groups.length; group++) {
            for (int i = 0; updating[group] && i < groupSizes[group]; i++) {
                groups[group][i].tick();
            }
        }
    }

    /**
     * What the screen shows, back to front: the world objects of each draw layer, then the visible
     * widgets of each drawn group (0..39), ordered by their layer within the group.
     */
    public final java.util.ArrayList<Component> getDrawList() {
        java.util.ArrayList<Component> list = new java.util.ArrayList<Component>();
        for (int layer = 0; layer < layers.size(); layer++) {
            list.addAll(layers.get(layer));
        }
        for (int group = 0; group < groups.length; group++) {
            if (!drawn[group]) {
                continue;
            }
            int start = list.size();
            for (int i = 0; i < groupSizes[group]; i++) {
                Widget member = groups[group][i];
                if (member.isVisible() && member.getKind() != 999) {
                    int at = list.size();
                    while (at > start && ((Widget) list.get(at - 1)).getDepth() > member.getDepth()) {
                        at--;
                    }
                    list.add(at, member);
                }
            }
        }
        return list;
    }
}
