#!/usr/bin/env python3
"""Writes the game's data resource "/a": python3 make_a.py OUTPUT

Every block goes at the offset the game reads it from: placeholder art made of plain shapes, short
ringing tones, the match tables, the teams of teams.txt and the string tables of strings/ (one string
a line, '|' is the game's line break). Standard library only."""
import math
import os
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
out = bytearray(114666)  # string table 3 follows to the end of the file


def put(off, data, room):
    if len(data) > room:
        raise SystemExit('make_a: block at %d takes %d bytes, %d fit' % (off, len(data), room))
    out[off:off + len(data)] = data


def read(name):
    with open(os.path.join(HERE, name), encoding='utf-8') as f:
        return f.read().splitlines()


def u16s(values):
    return b''.join(struct.pack('>H', v & 0xFFFF) for v in values)


def utf(s):
    b = s.encode('utf-8')  # the same as Java's modified UTF-8 for text without NUL or astral characters
    return struct.pack('>H', len(b)) + b


def nibbles(n):
    n = list(n) + [0]
    return bytes(n[i] << 4 | n[i + 1] for i in range(0, len(n) - 1, 2))


# ARGB4444 colours
RED, BLUE, WHITE, YELLOW, GREEN, BLACK, ORANGE, SKY = 0xFD22, 0xF24C, 0xFEEE, 0xFFD2, 0xF393, 0xF222, 0xFF82, 0xF8CF
GOLD, GREY, DARK, SKIN, HAIR, BOOTS, KEEPER, MAROON = 0xFDA2, 0xFAAA, 0xF135, 0xFDB8, 0xF531, 0xF111, 0xF93B, 0xF812
FLAG = [RED, BLUE, WHITE, YELLOW, MAROON, BLACK, ORANGE, SKY]  # also the kits: no green on the pitch


# ---- shapes: (x, y) -> colour index
def box(w, h):  # filled rectangle (1) in a frame (2)
    return lambda x, y: 2 if x in (0, w - 1) or y in (0, h - 1) else 1


def disc(w, h):  # filled ellipse (1) with a rim (2)
    def pix(x, y):
        d = ((2 * x + 1 - w) / w) ** 2 + ((2 * y + 1 - h) / h) ** 2
        return 0 if d > 1 else 2 if d > 0.65 else 1
    return pix


def net(w, h):  # goal: posts and bar (1), net (2), open at the bottom
    return lambda x, y: 1 if x in (0, w - 1) or y == 0 else 2 if x % 3 == 0 or y % 3 == 0 else 0


def cup(w, h):  # trophy: bowl and stem (1), base (2)
    def pix(x, y):
        dx, bowl = abs(x + 0.5 - w / 2), h * 0.55
        if y < bowl:
            return 1 if dx < (w / 2 - 0.5) * math.sqrt(1 - (y / bowl) ** 2) + 1 else 0
        if y < h * 0.8:
            return 1 if dx < max(1.5, w / 10) else 0
        return 2 if dx < w * 0.35 else 0
    return pix


def bitmap(off, adv, w, h, colours, pix):
    # u8 colour count, the colours, then 4-bit pixels; the record must be exactly adv bytes long
    cc = (adv - 1 - (w * h + 1) // 2) // 2
    put(off, bytes([cc]) + u16s(([0] + colours + [0] * cc)[:cc]) +
        nibbles(pix(x, y) for y in range(h) for x in range(w)), adv)


def kit(shirt, shorts, last):  # 12 colours: none, shirt, shorts, socks, skin, hair, boots, 4 x shirt, last
    return [0, shirt, shorts, shirt, SKIN, HAIR, BOOTS, shirt, shirt, shirt, shirt, last]


def kitpix(x, y):  # 8x17 shirt preview in kit colours
    if y < 8:
        return 1 if y < 3 or 0 < x < 7 else 0
    if y < 12:
        return 2 if 0 < x < 7 else 0
    return (6 if y == 16 else 3) if x in (1, 2, 5, 6) else 0


bitmap(11, 593, 72, 16, [BLUE, WHITE], box(72, 16))  # logo
bitmap(604, 1688, 101, 33, [GREEN, WHITE], box(101, 33))  # title picture
bitmap(2292, 176, 19, 18, [DARK], lambda x, y: min(disc(19, 18)(x, y), 1))  # radar background
for k, spot in enumerate([(1, 0), (2, 1), (1, 2), (0, 1), (1, 1)]):  # ball frames: white, a dark spot
    bitmap(2957 + 12 * k, 12, 3, 3, [WHITE, BLACK],
           lambda x, y, s=spot: 2 if (x, y) == s else 1 if x == 1 or y == 1 else 0)
bitmap(3113, 57, 6, 12, [YELLOW, SKY, ORANGE],  # markers: your player, pass target, keeper target
       lambda x, y: y // 4 + 1 if abs(x + 0.5 - 3) < 3 - y % 4 else 0)
bitmap(3170, 52, 6, 13, [RED, WHITE], lambda x, y: 2 if x == 0 else 1 if y < 5 else 0)  # corner flag
bitmap(3222, 369, 25, 28, [WHITE, GREY], net(25, 28))  # goals
bitmap(3591, 755, 40, 37, [WHITE, GREY], net(40, 37))
bitmap(4906, 93, 8, 17, kit(RED, WHITE, 0), kitpix)  # drawn with each kit's colours
bitmap(4999, 2267, 28, 160, [GOLD, GREY], lambda x, y, c=cup(28, 32): c(x, y % 32))  # 5 cups
for off, adv, w, h in ((7266, 1201, 36, 66), (8467, 1731, 52, 66), (10198, 2529, 76, 66), (12727, 1465, 44, 66),
                       (14192, 854, 41, 41), (15046, 1762, 53, 66), (16808, 1465, 44, 66), (18273, 1265, 38, 66),
                       (19538, 1663, 50, 66), (21201, 1597, 48, 66)):  # trophies
    bitmap(off, adv, w, h, [GOLD, GREY], cup(w, h))
bitmap(22798, 755, 38, 38, [BLUE, GREEN], disc(38, 38))  # national competitions
bitmap(23553, 56, 7, 14, [GREEN, RED], lambda x, y: y // 7 + 1 if disc(7, 7)(x, y % 7) else 0)  # scored, missed
bitmap(23609, 501, 76, 13, [DARK, WHITE], box(76, 13))  # shoot-out bar
bitmap(24110, 189, 28, 13, [DARK, WHITE], box(28, 13))  # sudden-death bar


# ---- sounds: one unread byte, then a Smart Messaging ringing tone padded with zeros
def tone(size, scale, notes):  # tempo 160 bpm; notes are (pitch 0-12, 0 = pause; duration 0-5)
    bits = '0000001001001010' '0011101' '001' '0000' '00000001' '000000000'
    bits += '{:08b}100{:05b}010{:02b}'.format(len(notes) + 2, 16, scale)
    bits += ''.join('001{:04b}{:03b}00'.format(p, d) for p, d in notes) + '00000000'
    bits += '0' * (-len(bits) % 8)
    return int(bits, 2).to_bytes(len(bits) // 8, 'big').ljust(size, b'\0')


SOUNDS = [(2468, 202, 1, [(1, 3), (5, 3), (8, 3), (5, 3), (6, 3), (10, 3), (8, 2), (0, 3),
                          (8, 3), (6, 3), (5, 3), (3, 3), (1, 2)]),  # title tune
          (2670, 60, 1, [(1, 4), (5, 4), (8, 4), (10, 3), (12, 1)]),  # match won
          (2730, 81, 1, [(8, 3), (6, 3), (5, 3), (3, 3), (1, 1)]),  # match lost
          (2811, 82, 1, [(1, 3), (1, 4), (1, 4), (5, 3), (8, 3), (5, 4), (8, 1)]),  # trophy
          (2893, 12, 2, [(10, 2)]), (2905, 12, 2, [(10, 3)]),  # whistles: kick-off, foul
          (2917, 19, 2, [(10, 3), (0, 4), (10, 2)]),  # half time
          (2936, 21, 2, [(10, 3), (0, 4), (10, 3), (0, 4), (10, 1)])]  # full time
for off, size, scale, notes in SOUNDS:
    put(off, b'\0' + tone(size - 1, scale, notes), size)


# ---- players: images, animations, ball positions, kick steps
def figure(left, right):  # 7x16 player: 1 shirt, 2 shorts, 3 socks, 4 skin, 5 hair, 6 boots
    def pix(x, y):
        if y < 3:
            return (5 if y == 0 else 4) if 2 <= x <= 4 else 0
        if y < 9:
            return 1 if 1 <= x <= 5 or y < 5 else 4 if y < 7 else 0
        if y < 11:
            return 2 if 1 <= x <= 5 else 0
        if x - left in (1, 2) or x - right in (4, 5):
            return 4 if y < 13 else 3 if y < 15 else 6
        return 0
    return [pix(x, y) for y in range(16) for x in range(7)]


STAND, RUN1, RUN2, KICK, LYING = range(5)
images = [(7, 16, figure(0, 0)), (7, 16, figure(-1, 1)), (7, 16, figure(1, -1)), (7, 16, figure(0, 1)),
          (16, 7, [figure(0, 0)[x * 7 + y] for y in range(7) for x in range(16)])]
put(78286, bytes([len(images)]) + b''.join(bytes([w, h]) + nibbles(p) for w, h, p in images), 7491)

# kinds 0-14: (direction type: 0 = 5 directions, 3 = 1; image of each frame), cells (image, anchorX, anchorY);
# the keeper's dives (kinds 1 and 2) take a frame every two ticks, so five frames last their ten steps
KINDS = [(3, [STAND]), (3, [LYING] * 5), (3, [LYING] * 5), (3, [STAND]), (3, [STAND]), (0, [KICK]), (0, [KICK]),
         (0, [RUN1, RUN2]), (0, [KICK]), (0, [STAND]), (0, [KICK]), (3, [LYING]), (0, [LYING]), (0, [STAND]),
         (3, [STAND])]
put(4536, bytes([len(KINDS)]) + b''.join(bytes([len(f), t]) + bytes(c for d in range(5 if t == 0 else 1)
                                                                   for i in f for c in (i, 0, 0))
                                         for t, f in KINDS), 343)
put(4879, bytes([255, 0, 0]), 3)  # every image in every palette set
put(4882, u16s(kit(KEEPER, BLACK, 0)), 24)


def carry(kind, dirs, frames, pos):  # ball drawn at (x - dx, y - dy) from the carrier's feet
    return bytes([kind, dirs, frames]) + struct.pack('>%db' % (2 * dirs * frames),
                                                     *[v for d in range(dirs) for f in range(frames) for v in pos(d)])


def feet(d):
    return ((-1, -3, -4, -3, -1)[d], 0)


def hands(d):
    return (8, 3)


def chest(d):
    return (0, 9)


def overhead(d):  # a thrower holds the ball at z 512, 16 px over his feet, so it stays behind the touchline
    return (0, 16)


def held(d):  # the keeper holds the ball in front of him, where his drop kick (kind 3 to 8) meets it
    return (-5, 9)


put(3017, bytes([9]) + carry(7, 5, 2, feet) + carry(9, 5, 1, feet) + carry(13, 5, 1, overhead) + carry(1, 1, 5, hands) +
    carry(2, 1, 5, hands) + carry(0, 1, 1, chest) + carry(3, 1, 1, held) + carry(4, 1, 1, chest) +
    carry(14, 1, 1, feet), 96)
# forward steps per tick of the shot (contact at tick 3) and the pass (tick 1), 6 ticks x (x, y) each
put(4346, struct.pack('>h', 2) + b''.join(struct.pack('>14h', 6, 2, *sum(([s, 0] for s in steps), [])) for steps in
                                          ([48, 32, 16, 0, 0, 0], [32, 0, 0, 0, 0, 0])), 58)
# keeper's dive: the body's step in each of its 10 ticks, then the two hand tips (x forward, y down the screen, z up, in
# pixels from the feet; x 6 is 224 units out) of each of its 5 frames, the near hand low, the far one high: kind 2
# dives down the screen (rows at 10 and 40), kind 1 up (60 and 90). The save check reads the row of the dive's side,
# the CPU keeper's planning the far tips of the row of its facing, so both rows hold the same dive. Rows 40 and 60
# share bytes 60-69, where the far tips of both kinds agree (x 6 is the height 6 of kind 2's last frames); the near
# tips of kind 1 that they hide are never read.
DIVE = [((6, 1, 8), (6, 5, 15)), ((6, 1, 5), (6, 9, 16)), ((6, 1, 4), (6, 12, 17)), ((6, 2, 2), (6, 12, 6)),
        ((6, 2, 1), (6, 12, 6))]
rows = [struct.pack('>30b', *[v * (d if k == 1 else 1) for f in DIVE for t in f for k, v in enumerate(t)]) for d in (1, -1)]
dive = bytearray([64, 64, 60, 56, 52, 48, 40, 32, 24, 16]) + bytes(122)
for at, row in ((60, rows[1]), (10, rows[0]), (40, rows[0]), (90, rows[1])):
    dive[at:at + 30] = row
for f in range(2):
    dive[63 + 6 * f:66 + 6 * f] = rows[1][3 + 6 * f:6 + 6 * f]
put(4404, dive, 132)


# ---- teams, player names, groups, flags, region icons
def flag_colours(f):
    return FLAG[f % 8], FLAG[(f % 8 + 1 + f // 8 % 7) % 8]


def flagpix(f, x, y):  # 11x7: two bands, three stripes or a framed field
    a, b = flag_colours(f)
    p = f // 56
    return b if (y >= 4 if p == 0 else 4 <= x < 7 if p == 1 else x in (0, 10) or y in (0, 6)) else a


teams = [line.split(' ', 2) for line in read('teams.txt')]  # group, short name, full name
SYL = ('Bar Cor Dal Fen Gor Hal Jan Kel Lor Mar Nor Per Ros Sal Tor Val'.split(),
       'an en in on ar er or el il ol ad ed ak ik om us'.split(),
       ' a o i es ez is os ov ic son ini ano ero sen ski'.split(' '))
pool, name_at = bytearray(), {}
for i in range(11):  # player by player, so every team's first offset (whose high nibble is the kit class) is < 4096
    for t in range(len(teams)):
        h = (t * 11 + i) * 1229 % 4096
        name_at[t, i] = len(pool)
        pool += bytes([i + 1]) + utf(SYL[0][h % 16] + SYL[1][h // 16 % 16] + SYL[2][h // 256])
put(30768, pool, 13544)

records, groups = bytearray(), [[] for _ in range(9)]
for t, (g, short, full) in enumerate(teams):
    g = int(g)
    rank, size = len(groups[g]), sum(1 for x in teams if x[0] == str(g))
    strength = (60 if g == 5 else 95) - 40 * rank // size  # strongest first
    r = [max(0, min(7, strength // 14 + (t + k) % 3 - 1)) for k in range(5)]
    a, b = flag_colours(t)
    groups[g].append(len(records))
    # every kit class (byte 52) is 0, so in a quick match the second team always wears kit 1: a grey
    # shirt, which no kit 0 has, keeps the two teams apart
    records += (bytes([t]) + u16s(kit(a, b, strength)) + u16s(kit(GREY, a, a)) +
                bytes([r[4], r[3] << 4 | r[2], r[1] << 4 | r[0]]) + u16s(name_at[t, i] for i in range(11)) +
                b'\0' + utf(full) + utf(short))
put(65410, records, 12876)
groups[8] = groups[0][:16]  # the 16-team club cup
block, offsets = bytearray(), []
for g, ids in enumerate(groups):  # groups 1-4 repeat their list as the fixed-entrants list
    offsets.append(len(block))
    block += bytes([len(ids)]) + u16s(ids) + (u16s(ids) if 1 <= g <= 4 else b'')
put(24299, block, 691)
put(24990, struct.pack('>9h', *offsets), 18)
put(25008, u16s((0, c, WHITE)[disc(20, 24)(x, y)] for c in (GREEN, BLUE, ORANGE, YELLOW, RED, SKY)
                for y in range(24) for x in range(20)), 5760)
put(44312, u16s(flagpix(f, x, y) for f in range(137) for y in range(7) for x in range(11)), 21098)


# ---- strings
def table(name, count):
    lines = read('strings/' + name)
    if len(lines) != count:
        raise SystemExit('make_a: %s has %d lines, %d wanted' % (name, len(lines), count))
    return b''.join(utf(s) for s in lines)


T0 = [85777, 89818, 94527, 99330, 104020, 108495, 113192]
T1 = [113192, 113377, 113562, 113728, 113928, 114115, 114347]
for i, lang in enumerate('en fr de es it pt'.split()):
    put(T0[i], table('t0.%s.txt' % lang, 181), T0[i + 1] - T0[i])
    put(T1[i], table('t1.%s.txt' % lang, 18), T1[i + 1] - T1[i])
put(114347, table('t2.txt', 15), 319)
out += table('t3.txt', 22)

os.makedirs(os.path.dirname(os.path.abspath(sys.argv[1])), exist_ok=True)
with open(sys.argv[1], 'wb') as f:
    f.write(out)
