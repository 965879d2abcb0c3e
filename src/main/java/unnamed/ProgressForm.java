package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

// Функции для окна прогресса
public final class ProgressForm implements CommandListener {

    /**
     * Must be set before show() is called.
     */
    static Display display;

    private Form form;
    StringItem label;
    Gauge gauge;

    public ProgressForm(String caption, String text, int value, int max) {
        form = new Form(caption);
        label = new StringItem("", text);
        form.append(label);
        // The value and max arguments are unused; the gauge always starts at 0 of 2 until
        // setMaxProgress and setProgress change it.
        gauge = new Gauge("", false, 2, 0);
        form.append(gauge);
    }

    // Функция для показа окна прогресса
    public final void show() {
        display.setCurrent(form);
    }
    
    // Функция для изменения текущего значения индикатора выполнения
    public final void setProgress(int value) {
        gauge.setValue(value);
    }

    // Функция для изменения максимального значения индикатора выполнения
    public final void setMaxProgress(int max) {
        gauge.setMaxValue(max);
    }

    // Обработчик команд не требуется
    public final void commandAction(Command c, Displayable d) {}

}
