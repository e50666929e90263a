// Stand-in for the phone's Nokia UI API FullCanvas, which no registry serves here:
// a MIDP 2.0 Canvas that puts itself in full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's real FullCanvas also declares soft-key code constants such as KEY_SOFTKEY1, which this
 * stub lacks.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
