#!/usr/bin/env python3
"""Writes the game's data into src/main/resources, in the byte layouts the game's loaders parse.

  texts/languages.txt, texts/en.txt  the 17 text tables (Game.setLanguage): `#N` starts table N,
                                     then one entry per line; `\\n` is a line break
  pages/N.bin                        widget records of page N (MenuScreen.parseScriptPage):
                                     little-endian shorts, type, id, x, y, payload count, payload
  scripts/N.bin                      script table of page N (ScriptRunner.loadAll)
  levels/N.bin                       the world of level N (Stage.load): little-endian shorts,
                                     the guards' ranges and path search box, the animations,
                                     the tiles and the object records
  stages.bin                         the shop's item tables (Stages): 6 groups x 3 rows, each a
                                     count of shorts and the shorts
  points.bin                         the graphics' reference points (Sprite.loadPoints):
                                     little-endian shorts, a count, then each set's bank, graphic,
                                     set id, point count and x, y pairs

Run from the repository root:  python3 data/make_data.py

Positions are design units of the 240x320 screen. Graphic ids are free: the screen draws
placeholder boxes. Widgets the code never looks up by id (titles, labels) have id -1.
Script ids are group * 100 + n, except the few ids the code names itself (10 in group 21,
1 and 17 in group 35) and the key scripts of group 0, which key maps (record 303) and touch
buttons run (event 706 runs a script of group 0).
"""

import os
import struct

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ---------------------------------------------------------------------------------------------
# Texts. Record text keys are (table + 1) * 1000 + entry.

TEXTS = {
    # In-game texts; 20 is the message when play starts (updateMessageDialog).
    0: {0: 'Get ready!', 1: 'Keep away from the guards.', 2: 'Menu', 3: 'Skip',
        20: 'Go!'},
    # Messages and names by the ids the code reads.
    1: {9: 'Retry', 14: 'Sound', 15: 'Music', 19: 'On', 20: 'Off',
        22: 'Press fire to continue', 24: 'Exit the game?', 30: 'Restart', 42: 'Exit',
        53: 'Progress reset', 55: 'Reset all progress?', 57: 'Start a new game?',
        104: 'Stage clear!', 105: 'Special run complete!', 106: 'Points', 107: 'Coins',
        108: 'Distance', 109: 'Bonus', 110: 'Time',
        149: 'Choose a tier', 150: 'Park', 151: 'City', 152: 'Harbour', 153: 'Desert',
        154: 'Mountains', 155: 'Day', 156: 'Dusk', 157: 'Night',
        158: 'A saved game was found.\nPress fire to continue.', 159: 'Press fire to start.',
        164: 'Sneakers', 165: 'Trainers', 166: 'Spikes',
        167: 'Cap', 168: 'Helmet', 169: 'Hood',
        170: 'Gloves', 171: 'Grips', 172: 'Gauntlets',
        173: 'Vest', 174: 'Jacket', 175: 'Armour',
        176: 'Backpack', 177: 'Satchel', 178: 'Rucksack',
        179: 'Charm', 180: 'Amulet', 181: 'Talisman',
        182: 'Light shoes for a quick start.', 183: 'Shoes that keep their grip.',
        184: 'Spiked soles for the fastest runs.',
        185: 'Keeps the sun out of your eyes.', 186: 'Protects you from falls.',
        187: 'Hides you from the guards.',
        188: 'A better hold on ledges.', 189: 'A firm hold on anything.',
        190: 'Nothing slips out of these.',
        191: 'Light protection.', 192: 'Keeps you warm and safe.', 193: 'Heavy but strong.',
        194: 'Carries a few coins more.', 195: 'Carries many coins more.',
        196: 'Carries the most coins.',
        197: 'Brings a little luck.', 198: 'Brings more bonus items.',
        199: 'Brings the most bonus items.',
        206: 'Energy drink', 207: 'Magnet', 208: 'Shield', 209: 'Map', 210: 'Extra life',
        211: 'Run faster for a while.', 212: 'Pulls the coins to you.',
        213: 'Blocks one hit.', 214: 'Shows the way to the goal.', 215: 'One more try.',
        216: 'Gem pack', 218: 'Big gem pack', 219: 'Gems buy items and upgrades.',
        220: 'More gems for less.',
        224: 'Buy it for 9 gold?', 225: 'Buy it for 9 gems?',
        229: 'Locked. Reach a higher level.', 230: 'Locked. Reach a higher level.',
        232: 'Not enough gems. Get more gems?', 233: 'How many?',
        234: 'Open the shop?', 235: 'Small pack', 236: 'Big pack',
        252: 'Buy gems with real money?', 255: 'Gem shop',
        256: 'Prices depend on your operator.', 257: 'Connecting to the payment service...',
        258: 'Payment is not available.', 264: 'Wrong code. Try again.',
        265: 'Thank you!', 267: 'The gems were added.',
        268: 'A plan costs <price> <currency>.',
        269: 'The gems are added once the payment is confirmed.',
        270: 'Questions? Call <support_number>.', 271: 'Press Back to return.',
        277: 'A new item is in the shop!', 278: 'New items are in the shop!',
        279: 'You can equip six items at most.',
        280: 'Equip at least one item before you leave.', 281: 'Equip this item?',
        285: 'Retry this level?', 286: 'Restart the level?',
        287: 'Visit the shop before you play?', 294: 'Your progress was deleted.',
        298: 'The payment failed. Please try again later.', 301: 'You got a bonus item!',
        317: 'Well done! Press fire to play.', 318: 'Please wait.', 325: 'Not enough gold.'},
    # Main menu and start screen.
    2: {0: 'Main menu', 1: 'Continue', 2: 'New game', 3: 'Special run', 4: 'Select stage',
        5: 'Shop', 6: 'Options', 7: 'Bonus stage', 8: 'Two players', 9: 'Exit',
        10: 'Welcome'},
    # Stage select.
    3: {0: 'Select a stage', 1: 'Space: shop', 2: 'Back'},
    # Shop.
    4: {0: 'Gear', 1: 'Items', 2: 'Gems', 3: 'Buy gems', 4: 'Speed', 5: 'Control',
        6: 'Strength', 7: 'Weight', 8: 'Select', 9: 'Back', 10: 'Yes', 11: 'No', 12: 'OK',
        13: 'Back: stage select'},
    # Gem purchase with real money.
    5: {0: 'Choose a plan', 1: 'Enter the code you were sent', 2: 'Prices', 3: 'Buy',
        4: 'Back', 5: 'Enter code', 6: 'Quit', 7: 'OK'},
    # Pause list.
    6: {0: 'Pause', 1: 'Resume', 2: 'Retry', 3: 'Shop', 4: 'Restart', 5: 'Options',
        6: 'Map', 7: 'Exit game'},
    # Options.
    7: {0: 'Options', 1: 'Help', 2: 'Credits', 3: 'Reset game', 4: 'Back'},
    # Dialogs.
    8: {0: 'Yes', 1: 'No', 2: 'OK', 3: 'Back'},
    # Level panels.
    9: {0: 'Level complete', 1: 'New stage!', 2: 'Bonus!', 3: 'New record!', 4: 'Loading...',
        5: 'Map', 6: 'Time'},
    # Help and credits screens.
    10: {0: 'Help', 1: 'Credits', 2: 'Back'},
    11: {}, 12: {}, 13: {}, 14: {},
    # Credits: $0 is the version.
    15: {0: 'UNNAMED\nVersion $0\n\nGame design\nThe original team\n\n'
            'Programming\nThe project team\n\nThanks for playing!'},
    # Help pages (entries 2i, 2i + 1; the last page 26, 27) and loading tips.
    16: {0: 'Controls', 1: 'Arrows move, fire confirms,\nEsc goes back.',
         2: 'Main menu', 3: 'Start a new game, continue\nor visit the shop.',
         4: 'Stages', 5: 'Five tiers of three stages.\nClear one to open the next.',
         6: 'Locked stages', 7: 'A lock marks a stage\nyou cannot play yet.',
         8: 'Shop', 9: 'Buy gear and items\nwith gold or gems.',
         10: 'Gear', 11: 'Equip one to six pieces\nof gear before a run.',
         12: 'Items', 13: 'Items help you once\nduring a run.',
         14: 'Gems', 15: 'Change gems into gold\nor buy better gear.',
         16: 'Levels', 17: 'Keep away from the guards\nuntil your task is done.',
         18: 'Guards', 19: 'Guards chase you.\nKeep away from them.',
         20: 'Bonus', 21: 'Bonus items give\nextra points.',
         22: 'Pause', 23: 'Press Esc during a run\nto pause.',
         26: 'Saving', 27: 'Your progress is saved\nafter every stage.'},
}


def write_texts():
    lines = []
    for table in range(17):
        entries = TEXTS[table]
        lines.append('#%d' % table)
        size = max(entries) + 1 if entries else 0
        for i in range(size):
            lines.append(entries.get(i, '').replace('\n', '\\n'))
    put('texts/en.txt', ('\n'.join(lines) + '\n').encode('utf-8'))
    put('texts/languages.txt', b'en\n')


def key(table, entry):
    """Text key of a record: (table + 1) * 1000 + entry."""
    return (table + 1) * 1000 + entry


# ---------------------------------------------------------------------------------------------
# Widget records.

def shorts(values):
    return b''.join(struct.pack('<h', v) for v in values)


def record(kind, wid, x, y, payload):
    return shorts([kind, wid, x, y, len(payload)] + list(payload))


def sprite(wid, x, y, graphic=0, anim=0, visible=True, active=False, code=-1, link=-1):
    """Record 300: [5] active, [6] visible, [7] graphic, [8] animation, [9] touchable,
    [10] behaviour code, [11] press value (event 706), [12] flag."""
    return record(300, wid, x, y, [int(active), int(visible), graphic, anim, 0, code, link, 0])


def count(wid, x, y, graphic=0, value=0, visible=True):
    """Record 301: a sprite showing a count ([8])."""
    return record(301, wid, x, y, [0, int(visible), graphic, value, 0, -1, -1, 0])


def text(wid, x, y, w=100, h=14, tkey=0, visible=True, active=False, code=-1, link=-1,
         touch=False):
    """Record 302: [5] active, [6] visible, [7] width, [8] height, [9] text key, [10..14]
    0, [15] behaviour code, [16] press value, [17] 0, [18] 0, [19] touchable, [20..21] 0."""
    return record(302, wid, x, y, [int(active), int(visible), w, h, tkey, 0, 0, 0, 0, 0,
                                   code, link, 0, 0, int(touch), 0, 0])


def box(wid, x, y, w, h, argb=(204, 0, 0, 64), visible=True, code=-1):
    """Record 202: [5] width, [6] height, [7..10] A, R, G, B, [11] visible, [12] 0, [13] code."""
    return record(202, wid, x, y, [w, h] + list(argb) + [int(visible), 0, code])


def keymap(wid, fire=-1, up=-1, down=-1, left=-1, right=-1, select=-1, back=-1):
    """Record 303: the script of group 0 each key runs (keys 16, 1, 2, 4, 8, 128, 256)."""
    return record(303, wid, 0, 0, [fire, up, down, left, right, select, back])


def settings(ids):
    """Record 999: the script ids of indexes 5..42."""
    values = [0] * 38
    for index, script in ids.items():
        values[index - 5] = script
    return record(999, -1, 0, 0, values)


def stage_row(row):
    """Record 1000: [5] the row (level 0 the special run, 1..15 tier * 3 + column + 1), then
    [6] tier and [7] column of the stage grid."""
    tier, column = ((row - 1) // 3, (row - 1) % 3) if row > 0 else (-1, -1)
    return record(1000, -1, 0, 0, [row, tier, column, 0, 0, 0, 0, 0])


# ---------------------------------------------------------------------------------------------
# Scripts: a script is (id, [slot, ...]); a slot (type, target id, [(delay, [op, ...]), ...]).
# Delays are in frames of 33 ms from the start of the script.

def s16(v):
    return struct.pack('<h', v)


def u8(v):
    return struct.pack('<B', v)


def OPEN(g): return u8(201) + u8(g)        # event 602: open group g (set up, shown)
def SHOW(g): return u8(203) + u8(g)        # event 604: draw group g
def CLOSE(g): return u8(204) + u8(g)       # event 605: close group g
def RUN(script, g): return u8(209) + s16(script) + u8(g)   # event 706: run script in group g
def CHOICE(slot, v): return u8(239) + u8(slot) + u8(v)     # setChoice
def ARM(): return u8(228) + u8(1)          # the slot's widget: setState(true)
def STATE(mode, title, info, point):       # enterState
    return u8(70) + u8(0) + u8(mode) + s16(title) + s16(info) + s16(point)
PAUSE = u8(213)           # event 506
RESUME = u8(214)          # event 507
STOP_PLAY = u8(216)       # event 508
BACK = u8(221)            # Game.goBack: checkPending
NEXT_TIER = u8(222)
PREVIOUS_TIER = u8(223)
LEAVE_STATE = u8(224)
CONFIRM_CHOICE = u8(225)
CANCEL_CHOICE = u8(226)
FINISH_CLOSING = u8(227)
PURCHASE_CHECK = u8(235)  # initPurchase: the purchase check (code keypad, or back to the grid)
PLAY = u8(237)            # Game.toggleMode: menus to play (the chosen level's world loads)
HOLD_WORLD = u8(94)       # Game.setPaused(true): the world stands still
RUN_WORLD = u8(95)        # Game.setPaused(false)
ENTRY_SCREEN = u8(83)     # setupEntryScreen


def root(*entries):
    return (1, None, list(entries))


def on(wid, *entries):
    return (2, wid, list(entries))


def at(delay, *ops):
    return (delay, list(ops))


def script(sid, *slots):
    return (sid, list(slots))


def now(sid, *ops):
    """A script of one entry on the screen, at once."""
    return script(sid, root(at(0, *ops)))


def opener(sid, group, keys):
    """Opens the group and turns its key map on."""
    return script(sid, root(at(0, OPEN(group))), on(keys, at(0, ARM())))


def script_table(scripts):
    head = u8(len(scripts))
    body = b''
    for sid, slots in scripts:
        head += s16(sid) + u8(len(slots))
        for kind, target, entries in slots:
            body += u8(kind) + u8(0)
            if kind != 1:
                body += s16(target)
            body += s16(len(entries))
            for delay, ops in entries:
                body += s16(delay) + u8(len(ops)) + b''.join(ops)
    return head + body


# ---------------------------------------------------------------------------------------------
# Script ids the settings record names, and the key scripts of group 0.

START = 1                 # record 999 [5]: the first script, run when the screen opens
YES, NO = 2, 3            # confirm dialog answers (choice slot 2)
CREDITS_BACK = 4
START_GO = 5
GRID_NEXT, GRID_PREVIOUS, GRID_OK, GRID_BACK = 6, 7, 8, 9
PLAY_BACK = 11
MAP_BACK = 12
CODE_ENTER, CODE_QUIT = 13, 14   # group 30 answers (choice slot 4)

BACK_TO_GRID = 201        # [12], [13]: from the menus' end back to the stage grid (group 2)
OPEN_DIALOG = 3501        # the confirm dialog (group 35), its key map on
OPEN_GRID = 1004
LEVEL_START = 1003        # [16]
OPEN_CREDITS = 3801
OPEN_MAP = 3201
OPEN_OVERLAY = 2101
TASK = 403                # the level's task, in the HUD (group 4)
TASK_FRAMES = 600

SETTINGS = {
    5: START, 6: 901, 7: 1701, 8: 1801, 9: 1401, 10: 2401, 11: 1901, 12: BACK_TO_GRID,
    13: BACK_TO_GRID, 14: 1001, 15: 1002, 16: LEVEL_START, 17: 501, 18: 1301, 19: 1902,
    20: -1, 21: -1, 22: -1, 24: 3502, 25: 3503, 27: 401, 28: 402, 29: 1802, 30: 3701,
    31: -1, 32: 3301, 33: 3302, 34: 3504, 35: 1903, 37: OPEN_DIALOG, 39: -1, 40: 3001,
    41: 3901, 42: 3902,
}

# Key maps (record 303), by group.
KEYS_GRID, KEYS_START, KEYS_PLAY, KEYS_CODE, KEYS_CREDITS, KEYS_MAP, KEYS_DIALOG = \
    183, 184, 103, 367, 418, 419, 432


def soft(label_key, right=False):
    """A soft key label at the bottom of the screen."""
    return text(-1, 180 if right else 8, 302, 56, 14, label_key)


def title(tkey, y=10):
    return text(-1, 20, y, 200, 14, tkey)


# ---------------------------------------------------------------------------------------------
# Pages. PAGES[page] = (records, scripts); the page loaders put page N into its group.

PAGES = {}

# Page 0, group 0: the settings, the stage rows and the scripts keys and touch buttons run.
PAGES[0] = (
    [settings(SETTINGS)] + [stage_row(r) for r in range(16)],
    [now(START, ENTRY_SCREEN),
     now(YES, CHOICE(2, 0)), now(NO, CHOICE(2, 1)),
     now(CREDITS_BACK, CLOSE(38), OPEN(2)),
     now(START_GO, CLOSE(18), OPEN(2)),
     now(GRID_NEXT, NEXT_TIER), now(GRID_PREVIOUS, PREVIOUS_TIER),
     now(GRID_OK, CONFIRM_CHOICE), now(GRID_BACK, CANCEL_CHOICE),
     now(PLAY_BACK, BACK),
     now(MAP_BACK, CLOSE(32), OPEN(39)),
     now(CODE_ENTER, CHOICE(4, 0)), now(CODE_QUIT, CHOICE(4, 1))])

# Page 1, group 1: nothing the code reads.
PAGES[1] = ([], [])

# Page 2, group 2: the main menu. Entry links ([16]) are scripts of group 2.
MENU_X, MENU_Y, MENU_STEP = 70, 110, 24
PAGES[2] = (
    [title(key(2, 0), 40),
     text(150, MENU_X, MENU_Y, 100, 14, key(2, 1), link=202),
     text(151, MENU_X, MENU_Y, 100, 14, key(2, 2)),
     text(152, MENU_X, MENU_Y + MENU_STEP, 100, 14, key(2, 3)),
     text(153, MENU_X, MENU_Y + MENU_STEP, 100, 14, key(2, 4), link=BACK_TO_GRID),
     text(156, MENU_X, MENU_Y + 2 * MENU_STEP, 100, 14, key(2, 5), link=203),
     text(157, MENU_X, MENU_Y + 3 * MENU_STEP, 100, 14, key(2, 6), link=204),
     text(155, MENU_X, MENU_Y + 4 * MENU_STEP, 100, 14, key(2, 7)),
     text(154, MENU_X, MENU_Y + 5 * MENU_STEP, 100, 14, key(2, 8)),
     sprite(163, MENU_X + 104, MENU_Y + 5 * MENU_STEP, graphic=2, anim=0),
     sprite(463, MENU_X - 46, MENU_Y, graphic=2, anim=1),
     text(159, 180, 302, 56, 14, key(2, 9), link=206),
     sprite(160, 0, 0, visible=False, active=True, code=160)],
    # The way back from a level's end, the purchase keypad and the refused special run
    # (returnScript), and entry 153 (shown while a saved game exists): the stage grid, opened as its
    # own opener opens it.
    [now(BACK_TO_GRID, CLOSE(2), RUN(OPEN_GRID, 10)),
     now(202, CLOSE(2), RUN(OPEN_DIALOG, 35)),
     now(203, CLOSE(2), OPEN(24)),
     now(204, CLOSE(2), OPEN(33)),
     now(206, CLOSE(2), RUN(OPEN_DIALOG, 35))])

# Page 3, group 4: the HUD of a level.
PAGES[3] = (
    [text(4, 4, 4, 70, 14), text(456, 4, 18, 70, 14),
     count(8, 80, 4, graphic=3),
     text(45, 110, 4, 30, 14),
     text(438, 180, 4, 56, 14), text(97, 180, 18, 56, 14),
     sprite(10, 150, 18, graphic=3, anim=1),
     sprite(66, 120, 160, graphic=3, anim=2, visible=False),
     text(6, 110, 150, 40, 14, visible=False, active=True, code=6),
     sprite(7, 200, 40, graphic=3, anim=3, visible=False, code=7),
     sprite(460, 200, 40, graphic=3, anim=4, visible=False, code=460),
     sprite(17, 200, 40, graphic=4, visible=False, active=True, code=17),
     sprite(18, 212, 40, graphic=4, visible=False, active=True, code=18),
     sprite(219, 220, 60, graphic=3, anim=5)]
    + [sprite(30 + i, 10 + 20 * i, 290, graphic=5, anim=i) for i in range(4)]
    + [sprite(46 + i, 10 + 20 * i, 304, graphic=5, anim=i) for i in range(4)]
    + [sprite(55, 4, 40, graphic=6, visible=False), sprite(56, 4, 60, graphic=6, visible=False)]
    + [sprite(57 + i, 20 + 20 * i, 40, graphic=6, anim=i, visible=False) for i in range(4)]
    + [sprite(61 + i, 20 + 20 * i, 60, graphic=6, anim=i, visible=False) for i in range(4)]
    + [sprite(70 + i, 0, 0, graphic=7, visible=False) for i in range(8)]
    + [sprite(78 + i, 0, 0, graphic=7, anim=1, visible=False) for i in range(8)]
    + [text(116 + i, 20, 100 + 20 * i, 200, 14, visible=False, code=116 + i) for i in range(4)]
    + [sprite(220, 110, 140, graphic=1, anim=104, active=True, code=220),
       sprite(221, 110, 140, graphic=2, visible=False, code=221),
       sprite(222, 110, 170, graphic=2, visible=False, code=222)]
    + [sprite(223 + i, 4 + 30 * i, 270, graphic=8, visible=False) for i in range(8)]
    + [box(457, 20, 110, 200, 90, visible=False),
       text(14, 30, 116, 180, 14, visible=False, code=14),
       text(13, 30, 134, 180, 40, visible=False),
       sprite(15, 30, 180, graphic=9, visible=False),
       sprite(439, 200, 180, graphic=9, anim=1, visible=False)],
    [now(401, OPEN(21)), now(402, CLOSE(21)),
     # The level's task: done (its reward panel) after TASK_FRAMES of play; the HUD closes
     # while the game is paused, and the script stands still with it.
     script(TASK, root(at(TASK_FRAMES, STATE(1, 0, 0, 0))))])

# Page 4, group 39: the pause list (entries 140..146 in a window of four rows, cursor 147).
PAUSE_LINKS = {140: 3903, 141: 3904, 142: 3905, 143: 3904, 144: 3906, 145: 3907, 146: 3904}
PAGES[4] = (
    [box(-1, 40, 60, 160, 140), title(key(6, 0), 70)]
    + [text(140 + i, 70, 100 + 24 * i, 100, 14, key(6, 1 + i), link=PAUSE_LINKS[140 + i])
       for i in range(7)]
    + [sprite(147, 54, 100, graphic=10, active=True, code=147)],
    [now(3903, CLOSE(39), RESUME, RUN_WORLD),
     now(3904, CLOSE(39), RUN(OPEN_DIALOG, 35)),
     now(3905, CLOSE(39), OPEN(24)),
     now(3906, CLOSE(39), OPEN(33)),
     now(3907, CLOSE(39), RUN(OPEN_MAP, 32)),
     now(3901, CLOSE(35), CLOSE(39), STOP_PLAY, CLOSE(22), RUN(LEVEL_START, 10)),
     now(3902, CLOSE(35), CLOSE(39), STOP_PLAY, CLOSE(22), RUN(LEVEL_START, 10))])

# Page 5, group 6: loading, its bar (442 with handle 440, hint 441, ready mark 443) and tips.
PAGES[5] = (
    [title(key(9, 4), 100),
     sprite(442, 20, 200, graphic=11), sprite(440, 20, 200, graphic=11, anim=1),
     sprite(441, 20, 220, graphic=3, anim=17), sprite(443, 200, 220, graphic=1, anim=6),
     text(459, 20, 240, 200, 14), text(458, 20, 256, 200, 40)],
    [])

# Page 7, group 8; page 11, group 16 (letterbox: bars 98, 99, skip 114); page 13, group 11.
PAGES[7] = ([], [])
PAGES[11] = (
    [box(98, 0, -40, 240, 40, (255, 0, 0, 0), visible=False, code=98),
     box(99, 0, 320, 240, 40, (255, 0, 0, 0), visible=False, code=99),
     text(114, 180, 302, 56, 14, key(0, 3), visible=False, code=114)],
    [])
PAGES[13] = ([], [])

# Page 8, group 9: the level intro banner as enterState's stage 8 shows it: title 11, the title
# image 12 (driving advanceStage) that the stage zooms at (-80, 120), and the banner's parts.
PAGES[8] = (
    [sprite(50, 20, 96, graphic=12), text(11, 40, 100, 160, 14),
     sprite(52, 20, 126, graphic=12, anim=1), text(-1, 40, 130, 180, 14, key(0, 1)),
     sprite(12, -80, 120, graphic=12, anim=4, active=True, code=12),
     sprite(90, 20, 156, graphic=12, anim=2), sprite(91, 100, 150, graphic=12, anim=3,
                                                       visible=False)],
    [now(901, SHOW(9))])

# Page 9, group 17: the reward panel (+level 95 driving advanceStage, +score 96, icons).
PAGES[9] = (
    [box(-1, 30, 100, 180, 80), title(key(9, 0), 108),
     sprite(217, 50, 130, graphic=1), text(95, 80, 130, 100, 14, active=True, code=95),
     sprite(218, 50, 150, graphic=1), text(96, 80, 150, 100, 14)],
    [script(1701, root(at(0, SHOW(17)), at(60, LEAVE_STATE)))])

# Page 10, group 10: the stage grid (tiers 170..179, 180..182, columns 190..212, 169, 462).
COLUMN_X = [30, 100, 170]
PAGES[10] = (
    [title(key(3, 0)),
     text(180, 70, 30, 100, 14), sprite(181, 110, 50, graphic=1, anim=1, active=True, code=181),
     sprite(169, 160, 50, graphic=1, anim=5)]
    + [sprite(170 + j, 30 + 40 * j, 90, graphic=1, anim=45) for j in range(5)]
    + [sprite(175 + j, 30 + 40 * j, 104, graphic=1, anim=41) for j in range(5)]
    + [text(182, 70, 130, 100, 14, key(1, 149))]
    + [sprite(190 + 3 * part + i, COLUMN_X[i], 150 + 14 * part, graphic=1, anim=44)
       for part in range(7) for i in range(3)]
    + [sprite(211, 100, 250, graphic=1, anim=46), sprite(212, 100, 264, graphic=1, anim=22),
       text(462, 70, 282, 100, 14, key(3, 1), visible=False),
       text(425, 20, 70, 200, 14, visible=False),
       soft(key(3, 2), right=True),
       keymap(KEYS_GRID, fire=GRID_OK, up=GRID_PREVIOUS, down=GRID_NEXT, left=GRID_PREVIOUS,
              right=GRID_NEXT, select=GRID_OK, back=GRID_BACK)],
    [now(1001, SHOW(10)), now(1002, SHOW(10)),
     now(LEVEL_START, CLOSE(10), CLOSE(2), PLAY, OPEN(22), OPEN(4), RUN(TASK, 4),
         RUN(OPEN_OVERLAY, 21),
         STATE(0, key(0, 0), 0, 0)),
     opener(OPEN_GRID, 10, KEYS_GRID)])

# Page 12, group 18: the start screen (217, 16 and 218 set by setupEntryScreen).
PAGES[12] = (
    [title(key(2, 10), 40), sprite(217, 100, 80, graphic=1), text(16, 20, 150, 200, 30),
     sprite(218, 100, 220, graphic=1),
     keymap(KEYS_START, fire=START_GO, select=START_GO)],
    [opener(1801, 18, KEYS_START), opener(1802, 18, KEYS_START)])

# Page 15, group 19: the level result (34 drives updateSequence; captions by text id).
RESULT_ROWS = [(106, 39), (107, 40), (108, 41), (109, 42), (110, 43)]
PAGES[15] = (
    [box(-1, 0, 0, 240, 320),
     sprite(34, 104, 10, graphic=13, active=True, code=38), sprite(35, 40, 20, graphic=13, anim=1),
     sprite(36, 170, 20, graphic=13, anim=2), text(37, 40, 50, 160, 14)]
    + [text(-1, 20, 90 + 24 * i, 110, 14, key(1, caption)) for i, (caption, _) in enumerate(RESULT_ROWS)]
    + [text(value, 140, 90 + 24 * i, 90, 14) for i, (_, value) in enumerate(RESULT_ROWS)]
    + [text(436, 60, 220, 120, 14, key(9, 3)), text(-1, 40, 280, 160, 14, key(1, 22))],
    # Play stops (508): a finished level's end (Game.setMode) takes the player back to the stage
    # grid (unlockAvailableItems, finishStage). 1902 ends the special run (hard mode,
    # updateSequence) in the purchase check. 1903, after the last cell, shows the credits
    # first: closing group 2 holds the way back (its script would run there the next frame)
    # until the credits' back opens group 2 again, and it takes the player to the grid.
    [now(1901, STOP_PLAY, CLOSE(21), CLOSE(22)),
     now(1902, STOP_PLAY, CLOSE(21), CLOSE(22), PURCHASE_CHECK),
     now(1903, STOP_PLAY, CLOSE(21), CLOSE(22), CLOSE(2), RUN(OPEN_CREDITS, 38))])

# Page 16, group 3: the HUD timer layer; page 19, group 7: timer (53, 54) and volume (65).
PAGES[16] = ([], [])
PAGES[19] = (
    [text(53, 150, 40, 40, 14, key(9, 6), visible=False),
     text(54, 180, 40, 56, 14, visible=False),
     sprite(65, 200, 60, graphic=3, anim=62)],
    [])

# Page 17, group 13: the new stage panel (tier icon 87, column 88, tier 89).
PAGES[17] = (
    [box(-1, 30, 90, 180, 100), title(key(9, 1), 100),
     sprite(87, 110, 120, graphic=1), text(88, 60, 140, 120, 14), text(89, 60, 160, 120, 14)],
    [script(1301, root(at(0, SHOW(13)),
                       at(60, STOP_PLAY, CLOSE(13), CLOSE(21), CLOSE(22))))])

# Page 18, group 14: the bonus banner (52 and text 12 slide in from the right).
PAGES[18] = (
    [sprite(52, 240, 120, graphic=12, anim=1), text(12, 240, 124, 200, 28, key(9, 2))],
    [now(1401, SHOW(14))])

# Page 21, group 21: the play overlay (101 a touch button for the pause, 102) and its keys.
PAGES[21] = (
    [text(101, 180, 302, 56, 14, key(0, 2), active=True, link=PLAY_BACK, touch=True),
     sprite(102, 200, 280, graphic=8, anim=1),
     keymap(KEYS_PLAY, back=PLAY_BACK)],
    [now(10, PAUSE, HOLD_WORLD, OPEN(39)),
     opener(OPEN_OVERLAY, 21, KEYS_PLAY)])

# Page 22, group 22: the play screen (437 leaves it for the menu when the game is suspended).
PAGES[22] = ([sprite(437, 0, 0, visible=False, active=True, code=437)], [])

# Page 24, group 24: the shop (widgets 231..326; 231 drives updateState).
SHOP_TEXTS = {2: (10, 4, 70), 3: (90, 4, 60), 11: (176, 4, 56),
              28: (150, 70, 70), 29: (150, 115, 70), 30: (150, 160, 70),
              81: (10, 192, 220), 82: (10, 206, 220), 83: (10, 206, 220), 95: (150, 130, 70)}


def shop_widget(i):
    wid = 231 + i
    if i == 0:
        return sprite(wid, 0, 0, visible=False, active=True, code=231)
    if i == 1:                                   # the backdrop
        return box(wid, 0, 0, 240, 320, (255, 16, 16, 48))
    if i in (7, 8, 9, 10):                       # tabs (the code shows the first two)
        return text(wid, 67 + 56 * (i - 7), 22, 50, 14, key(4, i - 7))
    if i in (12, 13, 14, 15):                    # tab marks
        return sprite(wid, 107 + 56 * (i - 12), 22, graphic=14, anim=26 + 2 * (i - 12))
    if i in SHOP_TEXTS:
        x, y, w = SHOP_TEXTS[i]
        return text(wid, x, y, w, 14 if i not in (82, 83) else 40)
    if 72 <= i <= 75:                            # stat labels
        return text(wid, 10, 250 + 14 * (i - 72), 70, 14, key(4, 4 + i - 72))
    if 52 <= i <= 71:                            # stat pips
        row, pip = divmod(i - 52, 5)
        return sprite(wid, 90 + 14 * pip, 252 + 14 * row, graphic=1, anim=33)
    if i == 85:
        return text(wid, 10, 286, 150, 14, key(4, 13), visible=False)
    if i == 87:
        return text(wid, 180, 302, 56, 14, key(4, 9))
    if i == 88:
        return text(wid, 8, 302, 56, 14, key(4, 8))
    slot_parts = {17: 0, 20: 2, 25: 4, 35: 140, 40: 160, 76: 4}  # per list slot: x
    for first, x in slot_parts.items():
        if first <= i < first + 3:
            return sprite(wid, 10 + x if first != 17 else 6, 56 + 45 * (i - first),
                          graphic=9 if first == 25 else 1, anim=36)
    if 43 <= i <= 51:                            # three marks per list slot
        slot, mark = divmod(i - 43, 3)
        return sprite(wid, 60 + 16 * mark, 74 + 45 * slot, graphic=1, anim=i)
    if 31 <= i <= 33:
        return sprite(wid, 120, 56 + 45 * (i - 31), graphic=1, anim=i)
    places = {23: (10, 98), 24: (10, 143), 38: (10, 188), 39: (4, 50), 34: (120, 40),
              79: (116, 48), 80: (116, 184), 84: (180, 130), 86: (170, 286),
              4: (100, 110), 5: (100, 124), 6: (100, 138)}
    for n in range(89, 95):
        places[n] = (60 + 20 * (n - 89), 180)
    x, y = places[i]
    return sprite(wid, x, y, graphic=14, anim=i, visible=i not in (4, 5, 6))


PAGES[24] = (
    [shop_widget(i) for i in range(96) if i != 16],
    [now(2401, CLOSE(24), OPEN(2))])

# Page 25, group 25: the purchase dialog (controls 350..366).
PAGES[25] = (
    [box(-1, 10, 90, 220, 140),
     text(351, 20, 100, 200, 40), text(350, 20, 144, 200, 14),
     sprite(358, 24, 164, graphic=9), sprite(362, 60, 164, graphic=1, anim=95),
     text(352, 80, 164, 40, 14), sprite(359, 124, 164, graphic=2, anim=25),
     text(353, 150, 164, 70, 14),
     sprite(354, 20, 184, graphic=1, visible=False), sprite(360, 100, 184, graphic=1, visible=False),
     sprite(363, 180, 184, graphic=1, visible=False),
     text(355, 30, 206, 40, 14, key(4, 10)), sprite(364, 24, 204, graphic=1, anim=43),
     text(356, 170, 206, 40, 14, key(4, 11)), sprite(365, 164, 204, graphic=1, anim=44),
     text(357, 100, 206, 40, 14, key(4, 12)), sprite(366, 94, 204, graphic=1, anim=43)],
    [])

# Pages 26..31 -> groups 26, 27, 31, 29, 28, 30: the gem purchase with real money.
PAGES[26] = ([], [])
PAGES[27] = (   # group 27: the plans (entries 370, 371 and their names 372, 373)
    [title(key(5, 0), 60),
     sprite(370, 30, 100, graphic=15, anim=100), sprite(371, 30, 130, graphic=15, anim=100),
     text(372, 50, 100, 150, 14), text(373, 50, 130, 150, 14)],
    [])
PAGES[28] = (   # group 31: the message banner (379 title, 380 body, 381, buttons 382..385)
    [box(-1, 10, 50, 220, 260),
     text(379, 20, 60, 200, 14), text(380, 20, 80, 200, 160), text(381, 20, 250, 200, 14),
     text(382, 20, 290, 40, 14, key(5, 7)), sprite(383, 14, 288, graphic=1, anim=43),
     text(384, 180, 290, 50, 14, key(5, 4)), sprite(385, 174, 288, graphic=1, anim=43)],
    [])
PAGES[29] = (   # group 29: the code keypad (slots 387..391, digits 392..396, keys 397..408)
    [title(key(5, 1), 50)]
    + [sprite(387 + i, 36 + 35 * i, 78, graphic=16, anim=6) for i in range(5)]
    + [text(392 + i, 44 + 35 * i, 80, 20, 14) for i in range(5)]
    + [sprite(397 + k, 60 + 40 * (k % 3), 120 + 30 * (k // 3), graphic=16, anim=k % 4)
       for k in range(12)]
    + [sprite(409, 100, 250, graphic=16, anim=9), soft(key(5, 7)), soft(key(5, 4), right=True)],
    [])
PAGES[30] = (   # group 28: the plan's banner menu (411 drives it; entries 412..414, 415..417)
    [sprite(411, 0, 0, visible=False, active=True, code=411)]
    + [sprite(412 + j, 30, 100 + 30 * j, graphic=15, anim=100) for j in range(3)]
    + [text(415 + j, 50, 100 + 30 * j, 150, 14, key(5, 2 + j)) for j in range(3)],
    [])
PAGES[31] = (   # group 30: enter the code or quit (410 drives it; keys answer choice slot 4)
    [sprite(410, 0, 0, visible=False, active=True, code=410), title(key(5, 1), 120),
     text(-1, 20, 180, 90, 14, key(5, 5)), text(-1, 150, 180, 70, 14, key(5, 6)),
     keymap(KEYS_CODE, fire=CODE_ENTER, left=CODE_ENTER, right=CODE_QUIT, select=CODE_ENTER)],
    [opener(3001, 30, KEYS_CODE)])

# Page 32, group 5: the closing transition (424, 426 paused with it).
PAGES[32] = (
    [text(424, 80, 140, 80, 14, visible=False, code=424),
     text(426, 80, 160, 80, 14, visible=False, code=426)],
    [script(501, root(at(0, SHOW(5)), at(30, FINISH_CLOSING)))])

# Page 33, group 32: the map (427 the progress, 428 the map), back with Esc.
PAGES[33] = (
    [title(key(9, 5)), text(427, 100, 30, 40, 14), sprite(428, 120, 160, graphic=3, anim=35),
     keymap(KEYS_MAP, back=MAP_BACK)],
    [opener(OPEN_MAP, 32, KEYS_MAP)])

# Pages 34, 35 -> groups 33, 34: options (row cursors 444..447, entries 448..452, arrows).
OPTION_X, OPTION_Y, OPTION_STEP = 70, 100, 25
PAGES[34] = (
    [title(key(7, 0), 40)]
    + [sprite(444 + r, OPTION_X - 16, OPTION_Y + OPTION_STEP * r, graphic=17, anim=49)
       for r in range(4)]
    + [text(448, OPTION_X, OPTION_Y, 120, 14, active=True, code=448),
       text(449, OPTION_X, OPTION_Y + OPTION_STEP, 120, 14),
       text(450, OPTION_X, OPTION_Y + 2 * OPTION_STEP, 120, 14, key(7, 1), link=3303),
       text(451, OPTION_X, OPTION_Y + 3 * OPTION_STEP, 120, 14, key(7, 2), link=3304),
       text(452, OPTION_X, OPTION_Y + 4 * OPTION_STEP, 120, 14, key(7, 3), link=3305),
       sprite(454, 120, OPTION_Y - 16, graphic=17, anim=50),
       sprite(455, 120, OPTION_Y + 4 * OPTION_STEP, graphic=17, anim=51),
       soft(key(7, 4), right=True)],
    [now(3301, CLOSE(33), OPEN(2)), now(3302, CLOSE(33), OPEN(39)),
     now(3303, CLOSE(33), OPEN(37)), now(3304, CLOSE(33), RUN(OPEN_CREDITS, 38)),
     now(3305, CLOSE(33), RUN(OPEN_DIALOG, 35))])
PAGES[35] = ([], [])

# Pages 36, 39 -> groups 35, 36: the confirm dialog (430 drives it, 431 the question) and the
# message dialog (420 drives it, 421 the detail, 422 confirm, 423 back).
PAGES[36] = (
    [box(-1, 20, 100, 200, 110),
     text(430, 30, 110, 180, 14, active=True, code=430), text(431, 30, 130, 180, 40),
     text(-1, 30, 188, 40, 14, key(8, 0)), text(-1, 180, 188, 30, 14, key(8, 1)),
     keymap(KEYS_DIALOG, fire=YES, left=YES, right=NO, select=YES)],
    [now(1, CLOSE(35), OPEN(39)), now(17, CLOSE(35), OPEN(2)),
     opener(OPEN_DIALOG, 35, KEYS_DIALOG),
     now(3502, CLOSE(35), OPEN(33)), now(3503, CLOSE(35), OPEN(2)),
     now(3504, CLOSE(35), OPEN(39))])
PAGES[39] = (
    [box(-1, 20, 100, 200, 110),
     text(420, 30, 110, 180, 14, active=True, code=420), text(421, 30, 130, 180, 40),
     text(422, 30, 188, 40, 14, key(8, 2)), text(423, 170, 188, 40, 14, key(8, 3))],
    [])

# Page 37, group 37: help (433 the page, driving it; 434 the page number).
PAGES[37] = (
    [title(key(10, 0)), text(433, 20, 60, 200, 200, active=True, code=433),
     text(434, 100, 270, 40, 14), soft(key(10, 2), right=True)],
    [now(3701, CLOSE(37), OPEN(33))])

# Page 38, group 38: credits (435 scrolls between its y and its bottom), back with Esc.
PAGES[38] = (
    [title(key(10, 1)), text(435, 20, 40, 200, 240, active=True, code=435),
     soft(key(10, 2), right=True), keymap(KEYS_CREDITS, back=CREDITS_BACK)],
    [opener(OPEN_CREDITS, 38, KEYS_CREDITS)])

# ---------------------------------------------------------------------------------------------
# Reference points of the widgets' graphics (bank 3): (bank, graphic, set, points), x, y in
# design units relative to the widget. Set 34 of the two-digit counter (graphic 3): the ones
# slot, then the tens slot (Button.layoutDigits puts widget 18 at the first, 17 at the second,
# a single digit at their midpoint). Set 8 of the marker pointers (graphic 7): the tip, where
# Button.aimAt puts the marker cap.

POINTS = [(3, 3, 34, [(12, 0), (0, 0)]),
          (3, 7, 8, [(4, 4)])]


def write_points():
    out = [len(POINTS)]
    for bank, graphic, set_id, points in POINTS:
        out += [bank, graphic, set_id, len(points)] + [v for p in points for v in p]
    put('points.bin', shorts(out))


# ---------------------------------------------------------------------------------------------
# The shop's item tables: six groups of three rows (one kind of gear each). Columns: 0 name,
# 1 description, 2 icon, 3 level needed, 4 price, 5 state (1 locked for gold, 2 locked for
# gems, 6 for gold, 7 for gems, 8 owned, 9 equipped), 9 value, 12..15 stats.

def gear(kind, variant):
    name = 164 + 3 * kind + variant
    state = [6, 1, 2][variant]
    if kind == 0 and variant == 0:
        state = 9
    price = [300 + 100 * kind, 800 + 100 * kind, 12 + 2 * kind][variant]
    level = [0, 2, 4][variant] + kind // 2
    value = 10 * (variant + 1)
    stats = [10 + 10 * variant, variant, 5 + 5 * variant + kind, 2000 - 300 * variant]
    return [name, name + 18, 3 * kind + variant, level, price, state, 0, 0, 0, value,
            0, 0, stats[1], stats[2], stats[3], stats[0]]


# ---------------------------------------------------------------------------------------------
# The levels the stage grid offers (1..15, 0 the special run) share one layout: a strip of
# tiles of 64 units, 5 rows high, with a wall down column 9, its gap in the bottom row. The map
# overlay scales level N by MAP_RATES[N] / 1000 (MenuScreen.frameDurationA), so each level is as
# long as shows 200 units on the map, its markers apart; the screen shows the start of it.
# Terrain 2 lets a chasing guard search a path. Records: [0] type, [1] id, [2] group, [3] x,
# [4] z, then the parameters of the type (Player, GuardUnit, Prop, Unit).

TILE, ROWS = 64, 5
MAP_RATES = [170, 50, 50, 80, 70, 80, 50, 50, 70, 80, 70, 70, 50, 50, 70, 80]
GUARD_RANGES = [40, 1600, 8, 4000, 320]    # attack, safe, chase; path search box x, z (the level)
# The guards' animations (bank 1, graphic 3, 120..127): one frame of 8 x 8, 100 ms, speed code 4.
GUARD_ANIMATIONS = [(1, 3, anim, [[0, 8, 8, 100, 4]]) for anim in range(120, 128)]


def level_records(level, width):
    player = [0, 1, 0, 160, 96, 2]
    # Guard: [5] animation, [6] option, [7] layer, [8] 0, [9] health, [10] first waypoint,
    # [11] home, [12] key (-1), [13] 0, [14] sub-mode, [15] behaviour (1 chase, 2 route),
    # [16] carried object, [17] 0.
    chaser = [55, 10, 7, width // 4, 96, 0, 1, 0, 0, 3, 0, 0, -1, 0, 0, 1, 0, 0]
    walker = [55, 11, 7, 32, 32, 0, 1, 0, 0, 3, 1, 3, -1, 0, 0, 2, 0, 0]
    # Waypoints and the objects their actions work on: [5] duration, [6] action, [7] linked,
    # [8] next, [9] walk animation, [10] speed.
    props = [[7, 1, 7, 160, 32, 300, 5, 4, 2, 0, 300],
             [7, 2, 7, 400, 32, 200, 6, 5, 3, 0, 300],
             [7, 3, 7, 480, 160, 0, 0, 0, 0, 0, 300],
             [7, 4, 7, 80, 240, 0, 0, 0, 0, 0, 300],
             [7, 5, 7, 480, 288, 0, 0, 0, 0, 0, 300],
             [7, 20, 0, width - 80, 160, 0, 0, 0, 0, 0, 300],
             [7, 21, 0, width * 2 // 3, 288, 0, 0, 0, 0, 0, 300]]
    # Tasks: [5] mode, [6] score (gold), [7] level, [8] target; the first is the one on.
    tasks = [[9, 30, 0, width - 80, 160, 0, 50 + 10 * level, level, 20],
             [9, 31, 0, width * 2 // 3, 288, 0, 20, level, 21]]
    return [player, chaser, walker] + props + tasks


def write_levels():
    head = list(GUARD_RANGES) + [len(GUARD_ANIMATIONS)]
    for bank, graphic, anim, frames in GUARD_ANIMATIONS:
        head += [bank, graphic, anim, len(frames)] + [v for f in frames for v in f]
    for level in range(16):
        columns = 200 * 1000 // MAP_RATES[level] // TILE
        tiles = [2] * (columns * ROWS)
        for row in range(ROWS - 1):
            tiles[row * columns + 9] |= 0x100
        records = level_records(level, columns * TILE)
        body = [TILE, columns, ROWS] + tiles + [len(records)]
        for r in records:
            body += [len(r)] + r
        put('levels/%d.bin' % level, shorts(head + body))


def write_stages():
    out = b''
    for kind in range(6):
        for variant in range(3):
            row = gear(kind, variant)
            out += struct.pack('<h', len(row)) + shorts(row)
    put('stages.bin', out)


# ---------------------------------------------------------------------------------------------

def put(name, data):
    path = os.path.join(ROOT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def main():
    write_texts()
    for page, (records, scripts) in sorted(PAGES.items()):
        put('pages/%d.bin' % page, b''.join(records))
        put('scripts/%d.bin' % page, script_table(scripts))
    write_stages()
    write_levels()
    write_points()


if __name__ == '__main__':
    main()
