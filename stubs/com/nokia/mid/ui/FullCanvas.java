// Stand-in for the Nokia UI API class of the same name (served by no registry): a Canvas that takes
// the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    /**
     * Commands are accepted here, unlike the Nokia class, whose addCommand throws
     * IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
