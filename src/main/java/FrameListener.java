/*
 * Ends the whole program when the user closes its window.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameListener extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
        // Status 0 reports normal termination and halts the JVM.
        System.exit(0);

    }
}
