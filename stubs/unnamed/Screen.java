package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for the phone's screen and keys: a java.awt window that draws each visible widget and
 * world object as a blank placeholder box with its text, or its graphic and animation ids, and
 * hands the keyboard to the game as the key bits the code tests.
 */
public final class Screen extends Canvas {
    private final Frame frame;
    private final ConcurrentLinkedQueue<int[]> events = new ConcurrentLinkedQueue<int[]>();
    private volatile List<Component> shown;

    public Screen(int width, int height) {
        setSize(width, height);
        setBackground(Color.BLACK);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                events.add(new int[] {1, bits(e), keypad(e)});
            }

            public void keyReleased(KeyEvent e) {
                events.add(new int[] {0, bits(e), keypad(e)});
            }
        });
        frame = new Frame("unnamed");
        frame.add(this);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Game.app.exitApp();
            }
        });
        frame.setVisible(true);
        requestFocus();
    }

    private static int bits(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                return 1;
            case KeyEvent.VK_DOWN:
                return 2;
            case KeyEvent.VK_LEFT:
                return 4;
            case KeyEvent.VK_RIGHT:
                return 8;
            case KeyEvent.VK_ENTER:
                return 16;
            case KeyEvent.VK_SPACE:
                return 32;
            case KeyEvent.VK_F1:
                return 128;
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_F2:
                return 256;
            default:
                return 0;
        }
    }

    /** The keypad key: 0 to 8 for the digits 1 to 9, 9 for '*', 10 for '0', 11 for '#', -1 for none. */
    private static int keypad(KeyEvent e) {
        char c = e.getKeyChar();
        if (c >= '1' && c <= '9') {
            return c - '1';
        }
        return c == '*' ? 9 : c == '0' ? 10 : c == '#' ? 11 : -1;
    }

    /** Hands the keys pressed and released since the last frame to the game. */
    public void pollKeys() {
        for (int[] e; (e = events.poll()) != null;) {
            if (e[0] == 1) {
                Game.keyPressed(e[1], e[2]);
            } else {
                Game.keyReleased(e[1], e[2]);
            }
        }
    }

    public void show(List<Component> list) {
        shown = list;
        repaint();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Image image = createImage(getWidth(), getHeight());
        Graphics b = image.getGraphics();
        b.setColor(Color.BLACK);
        b.fillRect(0, 0, getWidth(), getHeight());
        List<Component> list = shown;
        if (list != null) {
            for (Component c : list) {
                int w = 8;
                int h = 8;
                String label = "";
                if (c instanceof Widget) {
                    Widget widget = (Widget) c;
                    w = Math.max(widget.getWidth(), 4);
                    h = Math.max(widget.getHeight(), 4);
                    label = widget.currentText == null ? "g" + widget.getState() + " a" + widget.getValue()
                            : widget.getValue() == 0 ? widget.currentText : widget.currentText + " a" + widget.getValue();
                } else if (c instanceof Actor && ((Actor) c).pageFrames != null) {
                    // The frame record the actor hands to the screen: bank, graphic, animation, ...
                    int[] frame = ((Actor) c).pageFrames;
                    label = "g" + frame[1] + " a" + frame[2];
                }
                b.setColor(Color.DARK_GRAY);
                b.drawRect(c.getX(), c.getY(), w, h);
                b.setColor(Color.WHITE);
                int y = c.getY() + 11;
                for (String line : label.split("\n")) {
                    b.drawString(line, c.getX() + 2, y);
                    y += 12;
                }
            }
        }
        g.drawImage(image, 0, 0, null);
        b.dispose();
    }

    public void close() {
        frame.dispose();
    }
}
