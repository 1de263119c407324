/*
 * Starts the game: creates it, sets it up, reads its records and runs its frame loop.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import modules.Base;

public final class QuizMIDlet extends MIDlet {
    protected void startApp() {
        if (Base.instance == null) {
            Base.midlet = this;
            new Game();
            GameState.init();
            GameState.registerRecords();
            Base.start(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Base.stop();
    }
}
