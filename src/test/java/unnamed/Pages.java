package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds layout pages and script tables in the byte layouts that MenuScreen.parseScriptPage and
 * ScriptRunner.loadAll read.
 */
final class Pages {
    private Pages() {
    }

    static byte[] shorts(final int... values) {
        final byte[] out = new byte[values.length * 2];
        for (int i = 0; i < values.length; ++i) {
            out[i * 2] = (byte) values[i];
            out[i * 2 + 1] = (byte) (values[i] >> 8);
        }
        return out;
    }

    static byte[] bytes(final int... values) {
        final byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; ++i) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    static byte[] concat(final byte[]... parts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (final byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** A record: type, id, x, y, the payload count, then the payload from index 5. */
    static byte[] record(final int type, final int id, final int x, final int y, final int... payload) {
        final int[] all = new int[payload.length + 5];
        all[0] = type;
        all[1] = id;
        all[2] = x;
        all[3] = y;
        all[4] = payload.length;
        System.arraycopy(payload, 0, all, 5, payload.length);
        return shorts(all);
    }

    /** A text widget (record 302): its id, behaviour code and link. */
    static byte[] text(final int id, final int code, final int link) {
        return record(302, id, 0, 0, 1, 1, 40, 10, 0, 0, 0, 0, 0, 0, code, link, 0, 0, 0, 0, 0);
    }

    /** Plain text widgets with the ids from..to, each linked to its own id. */
    static byte[] texts(final int from, final int to) {
        byte[] out = new byte[0];
        for (int id = from; id <= to; id++) {
            out = concat(out, text(id, 0, id));
        }
        return out;
    }

    static byte[] op(final int code, final byte[]... operands) {
        return concat(bytes(code), concat(operands));
    }

    static byte[] entry(final int delay, final byte[]... ops) {
        return concat(shorts(delay), bytes(ops.length), concat(ops));
    }

    /** A slot: type 1 drives the owner's root, 2 and 3 the child with the id. */
    static byte[] slot(final int type, final int flags, final int id, final byte[]... entries) {
        return concat(bytes(type, flags), type >= 2 ? shorts(id) : new byte[0], shorts(entries.length), concat(entries));
    }

    static final class Script {
        final int id;
        final byte[][] slots;

        Script(final int id, final byte[][] slots) {
            this.id = id;
            this.slots = slots;
        }
    }

    static Script script(final int id, final byte[]... slots) {
        return new Script(id, slots);
    }

    static byte[] table(final Script... scripts) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(scripts.length);
        for (final Script s : scripts) {
            out.write(s.id & 0xFF);
            out.write(s.id >> 8 & 0xFF);
            out.write(s.slots.length);
        }
        for (final Script s : scripts) {
            final byte[] body = concat(s.slots);
            out.write(body, 0, body.length);
        }
        return out.toByteArray();
    }
}
