/*
 * Loads eight sounds from slices of the game's resource data and plays one at a time. The last
 * sound started is kept in previousSoundIndex so that the next playSound or stopSound call can
 * stop it. The constructor builds the display and canvas, and startApp runs the canvas on a
 * top-priority thread. loadSounds must run before playSound.
 */
import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {
  public static Display display;
  public static GameCanvas gameCanvas;
  private static Thread gameThread;
  // Offset and length pairs of the eight sounds inside the resource data
  private static final int[] soundTable = { 2468, 202, 2670, 60, 2730, 81, 2811, 82, 2893, 12, 2905, 12, 2917, 19, 2936, 21 };
  private static int soundIndex = -1;
  public static int previousSoundIndex = -1;
  private static Sound[] sounds;
  private static int loopCount;
  public static boolean soundPlaying = false;

  public MainMidlet() {
    display = Display.getDisplay(this);
    gameCanvas = new GameCanvas(this);
  }

  public final void startApp() {
    // The thread is created only once, so repeated startApp calls never start a second game loop.
    if(gameThread == null) {
      display.setCurrent(gameCanvas);
      gameThread = new Thread(gameCanvas);
      gameThread.setPriority(Thread.MAX_PRIORITY);
      gameThread.start();
    }
  }

  public final void pauseApp() {
  }

  public final void destroyApp(boolean unconditional) {
    gameThread = null;
  }

  private static final Sound createSound(byte[] data) {
    try {
      return new Sound(data, 0x00000001);
    }
    catch(Throwable e) {
      // A sound that cannot be built leaves a null in its slot.
      return null;
    }
  }

  public static final void loadSounds() {
    sounds = new Sound[8];
    for(int i = 0; i < 8; i++) {
      int i1 = i << 1;
      // Each load skips the entry's first byte. For sound 1, i1 is 2, so this reads 59 bytes
      // starting at offset 2671.
      GameCanvas.loadBlock(soundTable[i1] + 1, soundTable[i1 + 1] - 1);
      sounds[i] = createSound(GameCanvas.resourceBytes);
    }
  }

  public static final void playSound(int index, int gain) {
    // Sound plays only while optionTables[2][0] is 1; any other value stops the current sound
    // instead.
    if(GameCanvas.optionTables[2][0] != 1) {
      stopSound();
    }
    else {
      // If sound 0 was played last and is still in state 0, the new request is ignored. Otherwise
      // a request for another index removes sound 0 from the array.
      if(previousSoundIndex == 0 && sounds[0] != null) {
        if(sounds[0].getState() == 0x00000000) {
          soundPlaying = false;
          return;
        }
        if(index != 0) {
          clearFirstSound();
        }
      }
      loopCount = 0x00000001;
      soundIndex = index;
      try {
        if(previousSoundIndex != -1 && sounds[previousSoundIndex] != null) {
          sounds[previousSoundIndex].stop();
        }
        sounds[soundIndex].setGain(0x000000ff);
        sounds[soundIndex].play(loopCount);
        if(soundIndex == 0) {
          // Waits 25 ms after starting sound 0 so its state has time to change before the check
          // below.
          Thread.sleep(0x00000019);
        }
        // previousSoundIndex still names the earlier sound here, because it is updated only after
        // this block.
        if(sounds[0] != null && previousSoundIndex == 0 && sounds[0].getState() != 0x00000000) {
          soundPlaying = true;
        }
        else {
          soundPlaying = false;
        }
      }
      catch(Throwable e) {
      }
      previousSoundIndex = soundIndex;
    }
  }

  public static final void stopSound() {
    try {
      // Before loading or the first play there is nothing to stop.
      if(sounds != null && previousSoundIndex != -1) {
        sounds[previousSoundIndex].stop();
      }
    }
    catch(Exception e) {
    }
  }

  public static void clearFirstSound() {
    if(sounds[0] != null) {
      sounds[0] = null;
    }
  }
}
