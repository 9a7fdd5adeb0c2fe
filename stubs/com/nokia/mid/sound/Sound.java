// Stand-in for the Nokia sound API class of the same name (served by no registry). The phone's tone
// player is a device: this plays nothing, but it checks the ringing-tone data, works out how long
// the tune lasts and keeps the state that a caller reads (0 playing, 1 stopped).
package com.nokia.mid.sound;

public class Sound {
    private static final int[] BPM = {25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100, 112, 125, 140, 160, 180, 200, 225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715, 800, 900};
    private final long length;
    private long end;
    private boolean playing;

    /** type 1 is a Smart Messaging ringing tone; anything that does not parse is refused. */
    public Sound(byte[] data, int type) {
        if (type != 1) {
            throw new IllegalArgumentException("type " + type);
        }
        length = toneLength(data);
    }

    /**
     * Nothing sounds in this stub: the state only reads 0 until the worked-out length runs out.
     * The Nokia class plays the tone on the device.
     */
    public void play(int loops) {
        playing = true;
        end = loops == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + length * loops;
    }

    public void stop() {
        playing = false;
    }

    /**
     * The gain is ignored here, unlike the Nokia class, which sets the volume from it.
     */
    public void setGain(int gain) {
    }

    public int getState() {
        if (playing && System.currentTimeMillis() >= end) {
            playing = false;
        }
        return playing ? 0 : 1;
    }

    private static int bits(byte[] data, int[] pos, int n) {
        int v = 0;
        for (int i = 0; i < n; i++, pos[0]++) {
            if (pos[0] >> 3 >= data.length) {
                throw new IllegalArgumentException("truncated tone");
            }
            v = v << 1 | (data[pos[0] >> 3] >> (7 - (pos[0] & 7)) & 1);
        }
        return v;
    }

    /** Milliseconds the tone lasts. */
    private static long toneLength(byte[] data) {
        int[] pos = {0};
        if (bits(data, pos, 8) != 2 || bits(data, pos, 7) != 0x25) {
            throw new IllegalArgumentException("not a ringing tone");
        }
        pos[0] = (pos[0] + 7) & ~7;
        if (bits(data, pos, 7) != 0x1d || bits(data, pos, 3) != 1) {
            throw new IllegalArgumentException("not a basic song");
        }
        bits(data, pos, 8 * bits(data, pos, 4));
        long millis = 0;
        int beat = 60000 / 63;
        for (int patterns = bits(data, pos, 8); patterns > 0; patterns--) {
            if (bits(data, pos, 3) != 0) {
                throw new IllegalArgumentException("bad pattern");
            }
            bits(data, pos, 2);
            int repeats = 1 + bits(data, pos, 4);
            long pattern = 0;
            for (int n = bits(data, pos, 8); n > 0; n--) {
                int op = bits(data, pos, 3);
                if (op == 1) {
                    bits(data, pos, 4);
                    // Duration 0 is a whole note (4 beats), each step halves it; the specifier
                    // makes it dotted, double dotted or two thirds long.
                    long note = 4L * beat >> bits(data, pos, 3);
                    int spec = bits(data, pos, 2);
                    pattern += spec == 1 ? note * 3 / 2 : spec == 2 ? note * 7 / 4 : spec == 3 ? note * 2 / 3 : note;
                } else if (op == 2 || op == 3) {
                    bits(data, pos, 2);
                } else if (op == 4) {
                    beat = 60000 / BPM[bits(data, pos, 5)];
                } else if (op == 5) {
                    bits(data, pos, 4);
                } else {
                    throw new IllegalArgumentException("bad instruction");
                }
            }
            millis += pattern * repeats;
        }
        return millis;
    }
}
