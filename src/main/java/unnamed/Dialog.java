/*
 * Shows modal dialogs on the shared display. Each show method saves the current screen and puts up
 * a Form or List whose listener is a fresh Dialog. It then blocks in awaitCommand until
 * commandAction stores the pressed Command in the static pendingCommand. The command's priority,
 * not its type, tells which button was pressed. display must be assigned before any call, and a
 * show method must run on a thread other than the one that delivers commandAction, or the wait
 * never ends.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

// Функции для вывода окон сообщений
public final class Dialog implements CommandListener {

    static Display display;
 
    // Функция для показа окна с сообщением
    public static void showAlert(String caption, String text, String label) {
        // Saved so the caller's screen comes back once the user answers.
        Displayable parent = display.getCurrent();       
        Form f = new Form(caption);
        f.append(text);
        f.setCommandListener(new Dialog());
        // команда действия Ok
        f.addCommand(new Command(label, Command.OK, 0));
        display.setCurrent(f);
        awaitCommand();
        display.setCurrent(parent);
    }
    
    // Функция для показа диалога подтверждения
    public static boolean showConfirm(String caption, String text, String ok, String cancel) {
        Displayable parent = display.getCurrent();
        Form f = new Form(caption);
        f.append(text);
        f.setCommandListener(new Dialog());
        // команда действия Ok
        f.addCommand(new Command(ok, Command.OK, 1));
        // команда действия Cancel
        f.addCommand(new Command(cancel, Command.SCREEN, 0));
        display.setCurrent(f);
        // OK carries priority 1 and Cancel 0, so a priority of 1 means confirmed.
        boolean confirmed = awaitCommand().getPriority() == 1;
        display.setCurrent(parent);
        return confirmed;
    }
    
    // Функция для показа диалога получения текста
    public static String showTextInput(String caption, String text, String value, int limit, int constraints, String ok, String cancel) {
        Displayable parent = display.getCurrent();
        Form form = new Form(caption);
        form.append(text);
        TextField field = new TextField("", value, limit, constraints);
        form.append(field);
        // команда отмены
        Command cancelCommand = new Command(cancel, Command.SCREEN, 1);
        form.addCommand(cancelCommand);
        // команда действия 
        Command okCommand = new Command(ok, Command.SCREEN, 0);
        form.addCommand(okCommand);
        form.setCommandListener(new Dialog());
        display.setCurrent(form);
        Command command = awaitCommand();
        display.setCurrent(parent);
        // Here Cancel has priority 1, so it yields null; OK returns the edited text.
        return command.getPriority() == 1 ? null : field.getString();
    }  
    
    // Функция для показа диалога выбора
    public static int showChoice(String caption, String[] items, String cancel) {
        // создаём список
        List list = new List(caption, List.IMPLICIT, items, null);
        // команда отмены
        list.addCommand(new Command(cancel, Command.SCREEN, 1));
        list.setCommandListener(new Dialog());
        display.setCurrent(list);

        Command command = awaitCommand();
        // Cancel has priority 1 and gives -1; any other command returns the highlighted index.
        return command.getPriority() == 1 ? -1 : list.getSelectedIndex();
    }    
    
    private static Command pendingCommand;

    // Функция ожидания команды
    private static Command awaitCommand() {
        // Polls every 128 ms until a listener stores a command; interrupts and other exceptions
        // are ignored and the loop continues.
        while (pendingCommand == null)
            try {
                Thread.sleep(128);
            } catch (Exception e) {};
        Command command = pendingCommand;
        // Cleared so the next dialog waits for its own command instead of reusing this one.
        pendingCommand = null;
        return command;
    }

    // Обработчик команды действия
    public final void commandAction(Command c, Displayable d) {
        pendingCommand = c;
    }

}
