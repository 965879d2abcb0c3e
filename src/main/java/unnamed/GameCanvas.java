package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Функции для полноэкранной графики
public final class GameCanvas extends Canvas {

    /**
     * Its globals[0] receives the Graphics before every run, so the script draws through that
     * slot.
     */
    Interpreter painter;
 
    // Функция для вывода/перерисовки контента на экран
    public final void paint(Graphics g) {
        painter.globals[0] = g;
        painter.execute();
    }
 
    // Функция для события, возникающего при отображении Canvas
    public final void showNotify() {
        // Each event hook is optional; a null task ignores the event.
        if (showTask == null)
            return;
        showTask.execute();
    }
    Interpreter showTask;
 
    // Функция для события, возникающего при скрытии Canvas
    public final void hideNotify() {
        if (hideTask == null)
            return;
        hideTask.execute();
    }
    Interpreter hideTask;
  
    // Функция для события, которое возникает при нажатии клавиши
    public final void keyPressed(int code) {
        if (keyPressTask == null)
            return;
        // The key code is passed as a one-element int array in globals[0], overwriting the
        // previous value, before the task runs.
        keyPressTask.globals[0] = new int[] {code};
        keyPressTask.execute();
    }
    Interpreter keyPressTask;
   
    // Функция для события, которое возникает при отпускании клавиши
    public final void keyReleased(int code) {
        if (keyReleaseTask == null)
            return;
        keyReleaseTask.globals[0] = new int[] {code};
        keyReleaseTask.execute();
    }
    Interpreter keyReleaseTask;
    
    // Функция для события, которое возникает при повторном нажатии клавиши
    public final void keyRepeated(int code) {
        if (keyRepeatTask == null)
            return;
        keyRepeatTask.globals[0] = new int[] {code};
        keyRepeatTask.execute();
    }
    Interpreter keyRepeatTask;

    /**
     * Only the paint interpreter is set here; other tasks stay null until assigned, and painter
     * must be non-null before the first paint.
     */
    public GameCanvas(Interpreter onPaint) {
        painter = onPaint;
    }

}
