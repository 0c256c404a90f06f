package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stands in for the phone's screen, keys, touch screen and application state: a java.awt window
 * that draws each visible widget and world object as a blank placeholder box with its text, or its
 * graphic and animation ids; hands the keyboard to the game as the key bits the code tests, the
 * mouse pressed, dragged and released as the pointer (in design units), and the window iconified
 * and restored as the application suspended and resumed.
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
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                events.add(new int[] {2, 2, e.getX(), e.getY()});
            }

            public void mouseDragged(MouseEvent e) {
                events.add(new int[] {2, 3, e.getX(), e.getY()});
            }

            public void mouseReleased(MouseEvent e) {
                events.add(new int[] {2, 0, e.getX(), e.getY()});
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        frame = new Frame("unnamed");
        frame.add(this);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Game.instance.exitApp();
            }

            public void windowIconified(WindowEvent e) {
                events.add(new int[] {3, 1});
            }

            public void windowDeiconified(WindowEvent e) {
                events.add(new int[] {3, 0});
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

    /**
     * Hands the keys, the pointer and the application state changed since the last frame to the
     * game. A press is pressed (2) for one frame, then held (3); a release waits until the press
     * has been seen.
     */
    public void pollKeys() {
        if (Game.pointerState == 2) {
            Game.pointerState = 3;
        }
        for (int[] e; (e = events.peek()) != null; events.poll()) {
            if (e[0] == 2 && Game.pointerState == 2 && e[1] != 3) {
                break;
            }
            if (e[0] == 3) {
                Game.suspended = e[1] == 1;
            } else if (e[0] == 2) {
                Game.pointerState = e[1] == 3 && Game.pointerState == 2 ? 2 : e[1];
                Game.pointerX = Game.math.unscale(e[2]);
                Game.pointerY = Game.math.unscale(e[3]);
            } else if (e[0] == 1) {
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
                if (c instanceof Widget widget) {
                    w = Math.max(widget.getWidth(), 4);
                    h = Math.max(widget.getHeight(), 4);
                    label = widget.currentText == null ? "g" + widget.getState() + " a" + widget.getAnimation()
                            : widget.getAnimation() == 0 ? widget.currentText : widget.currentText + " a" + widget.getAnimation();
                } else if (c instanceof Actor actor && actor.drawFrames != null) {
                    // The frame record the actor hands to the screen: bank, graphic, animation, ...
                    int[] frame = actor.drawFrames;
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
