package unnamed;

public abstract class Panel extends Widget implements Host {
    private final java.util.ArrayList<java.util.ArrayList<Component>> layers = new java.util.ArrayList<java.util.ArrayList<Component>>();
    /** Widgets and scripts of each group 0..39, in the order they were added. */
    private final Widget[][] groups = new Widget[40][];
    private final int[] groupSizes = new int[40];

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
        members[groupSizes[group]++] = (Widget) object;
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
}
