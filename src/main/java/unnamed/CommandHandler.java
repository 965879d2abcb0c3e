package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Обработчик команд: для каждой команды запускает новый экземпляр интерпретатора,
 * передавая ему команду и экран.
 */
public final class CommandHandler implements CommandListener {
	
  /** Интерпретатор, на основе которого создаются обработчики команд */
  Interpreter menu;
  
  /**
   * The given interpreter is used only as a template. Every command runs on a new Interpreter
   * built from it.
   */
  public CommandHandler(final Interpreter aMenu) {
    menu = aMenu;
  }
  
  /**
   * Обработчик события нажатия.
   * @param aCommand  Команда.
   * @param aDisplayable  Экран, на котором выбрана команда.
   */
  public final void commandAction(final Command aCommand, final Displayable aDisplayable) {
    Interpreter eventTask = new Interpreter(menu);
    
    // Global 0 holds the command and global 1 holds the screen, which is how program code sees
    // which command fired.
    eventTask.globals[0] = aCommand;
    eventTask.globals[1] = aDisplayable;
    
    // The handler runs on a thread of its own: the thread that delivers the command event must
    // stay free to deliver the commands of the dialogs the handler shows.
    new CallbackThread(eventTask).start();
  }
  
}
