package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Компилятор исходного текста программы (.mpsrc) в файл .mpa.
 */
public final class ProgramCompiler {

  /**
   * The gauge is reused for both loading the method table and compiling, and each stage resets its
   * maximum.
   */
  private ProgressForm progress = new ProgressForm("Компиляция", "", 2, 0);
  
  /** Счётчик лексем между обновлениями индикатора прогресса */
  private int counter = 0;
  
  /** Содержимое файла исходного кода */
  byte[] source;
  
  /** Текущий символ исходного кода */
  char currentChar;
  
  /** Позиция следующего читаемого символа в исходном коде */
  int position;
  
  /** Номер текущей строки исходного кода (с нуля) */
  private int line;
  /**
   * Size of the written .mpa file in bytes; it is set only by writeOutput and shown in the success
   * dialog.
   */
  private int compiledSize;

  /** Текущая лексема исходного кода */
  private String currentToken;
  
  /** Параметры программы (parameter) */
  static VarDeclParser parameters;
  
  /** Имена ресурсов программы */
  static String[] resourceNames;
  
  /** Переменные программы (var) */
  static VarDeclParser variables;
  
  /** Функции программы */
  private static FunctionCompiler[] functions;
  
  /**
   * Slots 0 to 3 always hold the functions new, start, pause and destroy, even when the source
   * never defines them.
   */
  static Vector functionList;

  /** Таблица типов стандартной библиотеки, загруженная из /methods.dat */
  static SymbolTable[] types;
  
  /** Установлен, пока читается строка: комментарии вида &amp;...&amp; в ней не пропускаются */
  static boolean inString = false;

  /**
   * Инициализация компилятора: загрузка таблицы типов и методов.
   */
  public ProgramCompiler() {
    try {
      // A failed load is reported but not rethrown, so the compiler is still built with types left
      // null or partly filled.
      loadMethodTable();
    } catch (Exception exception) {
      showError("Ошибка \"" + currentToken + "\" в ходе загрузки списка методов: "
          + exception.getMessage());
    }
  }
  
  /**
   * Компилирует файл программы и сохраняет результат рядом с ним.
   * @param aPathToFile  Путь к каталогу с файлом программы.
   * @param aProgramFile  Имя файла программы.
   */
  public final void compile(final String aPathToFile, final String aProgramFile) {
    String targetFile;

    progress.setProgress(0);
    progress.show();

    try {
      try {
        // On any failure below, the catch shows the line and the text around position, so position
        // and line must stay current while parsing.
        source = FileUtil.readBytes(aPathToFile + aProgramFile);
      } catch (Exception exception) {
        throw new Exception("Файл " + aPathToFile + aProgramFile
            + " невозможно скомпилировать ("
            + exception.getClass().getName() + ": "
            + exception.getMessage() + ")");
      }
      // Progress during parsing is counted in bytes of source, matching the position value that
      // nextToken passes in.
      progress.setMaxProgress(source.length);

      // Чтение заголовка программы
      skipHeader();
      System.out.print("HEADER");
      setStatus("Чтение програмного заголовка...");
      // Необязательное "program <имя>;"
      if (currentToken.equals("program")) {
        skipToken();
        // skipToken steps past "program" and the name, so nextToken returns the token that follows
        // the name, which must be ";".
        if (!nextToken().equals(";")) {
          throw new Exception("Отсутствует символ ';' после названия программы");
        }
      }

      System.out.print("PARAMETERS");
      setStatus("Чтение ресурсов программы...");
      if (currentToken.equals("parameter")) {
        nextToken(); // "parameter"
        try {
          // The parse order is fixed: header, parameter, resource, var, functions, end. Each step
          // looks only at the current token, so a section out of order is read as a function.
          parameters = new VarDeclParser(this, ",", ";");
        } catch (Exception exception) {
          throw new Exception("',' или ';' отсутствует в списке переменных программы");
        }
      } else {
        parameters = new VarDeclParser(this);
      }

      // Чтение ресурсов программы
      System.out.print("RESOURCE");
      readResources();

      // Чтение переменных программы
      System.out.print("VARS");
      setStatus("Чтение переменных программы");
      if (currentToken.equals("var")) {
        nextToken();
        try {
          variables = new VarDeclParser(this, ",", ";");
        } catch (Exception exception) {
          throw new Exception("',' или ';' отсутствует в списке переменных программы");
        }
      } else {
        variables = new VarDeclParser(this);
      }

      // Чтение функций программы
      System.out.print("FUNCTIONS");
      readFunctions();

      System.out.print("END");
      setStatus("Чтение окончание программы...");
      System.out.print("SAVINGDATA");
      
      // For "demo.mpsrc", three characters are cut to give "demo.mp", then "a" is added, giving
      // "demo.mpa". Any other name just gets ".mpa" appended.
      if (aProgramFile.endsWith(".mpsrc")) 
        targetFile = aPathToFile + aProgramFile.substring(0, aProgramFile.length() - 3) + "a";
      else
        targetFile = aPathToFile + aProgramFile + ".mpa";
      
      writeOutput(targetFile);
      
    } catch (Exception exception) {
      // Номер строки и фрагмент исходного кода вокруг места ошибки
      int contextStartPos, contextEndPos;
      String context = "";

      if (source != null && source.length > 0) {
        // Position can point past the end after the last character is read, so it is pulled back
        // to the last byte before that byte is marked.
        if (position >= source.length) {
          position = source.length - 1;
        }

        // The context is up to 20 bytes on each side of the marked byte. For position 5 it runs
        // from byte 0 to byte 25, with byte 5 shown between [>>] and [<<].
        contextStartPos = Math.max(position - 20, 0);
        contextEndPos = Math.min(position + 20, source.length);

        context = new String(source, contextStartPos, position - contextStartPos)
            + "[>>]"
            + (char) source[position]
            + "[<<]"
            + new String(source, position + 1, contextEndPos - position - 1);
      }
      
      // Line is counted from zero, so one is added for display.
      showError("Ошибка [" + Integer.toString(line + 1) + ", "
          + exception.getClass().getName() + "] \""
          + currentToken + "\": " + exception.getMessage()
          + "\n" + context);
      // On failure the source buffer is kept, so its contents remain available.
      return;
    }

    // The gauge is filled to its end because nextToken updates it only every 201 tokens.
    progress.setProgress(progress.gauge.getMaxValue());
    Dialog.showAlert("Успешно", "Компиляция завершена успешно!"
        + "\nИсходник: " + Integer.toString(source.length)
        + "\nСкомпилен: " + Integer.toString(compiledSize)
        + "\n" + Integer.toString((compiledSize * 100) / source.length) + "%",
        "Ок");

    // Освобождение памяти, занятой текстом программы
    source = null;
  }

  /**
   * Загрузить таблицу типов и методов стандартной библиотеки из ресурса "/methods.dat".
   * Первый байт - количество типов, далее для каждого типа байт длины имени (0 - типа нет)
   * и его описание.
   * @throws IOException  Если таблицу не удалось прочитать
   */
  private void loadMethodTable() throws IOException {
    DataInputStream input = null;
    int nameLength;

    // The file starts with one unsigned byte giving the number of types. Each type then has a
    // one-byte name length, where 0 means an empty slot, followed by its description.
    input = new DataInputStream(this.getClass().getResourceAsStream("/methods.dat"));

    types = new SymbolTable[input.readUnsignedByte()];
    progress.setMaxProgress(types.length);
    
    for (int i = 0; i < types.length; i++) {
      // A slot with length 0 stays null, and every lookup over types skips null entries.
      if ((nameLength = input.readUnsignedByte()) == 0) {
        types[i] = null;
      } else {
        types[i] = new SymbolTable(this, nameLength, input);
      }
    }
    input.close();
  }

  /**
   * Найти код типа по его имени.
   * @param text Имя типа
   * @return Индекс типа в {@link unnamed.ProgramCompiler#types types}, 0 для "void"
   */
  public static int findTypeIndex(String text) {
    // void всегда имеет код 0
    if (text.equals("void")) {
      // This returns before the table is searched, so a type named "void" in the table is never
      // matched.
      return 0;
    }
    
    int typeIndex = 0;

    // The search is linear and returns the first non-null slot whose text matches.
    while (typeIndex < types.length
        && (types[typeIndex] == null
        || !types[typeIndex].text.equals(text))) {
      typeIndex++;
    }

    if (typeIndex == types.length) {
      // The exception is thrown unchecked, so callers need no throws clause.
      throw rethrow(new Exception("Тип " + text + " не найден"));
    }

    return typeIndex;
  }

  /**
   * Отобразить сообщение о текущем этапе работы компилятора.
   * @param aStatus Текст сообщения
   */
  public final void setStatus(String aStatus) {
    // The form is shown again because a dialog may have replaced it on screen.
    progress.show();
    progress.label.setText(aStatus);
  }

  /**
   * Показать диалог с сообщением об ошибке.
   * @param aErrorText Текст сообщения
   */
  private static void showError(String aErrorText) {
    Dialog.showAlert("!! Ошибка !!", aErrorText, "Ок");
  }

  /**
   * Пропустить управляющие символы в начале исходного кода и прочитать
   * первый символ и первую лексему программы.
   */
  private void skipHeader() {
    inString = false; 
    
    position  = 0;
    line      = 0;

    // Leading bytes below a space are skipped. Source made only of such bytes runs off the array
    // and ends in the compile error handler.
    while (source[position] < ' ') {
      position++;
    }
    // This checks the first visible byte, which cannot be '\n', so line stays at 0 here.
    if (source[position] == '\n') {
      line++;
    }
    
    // Первый символ программы
    nextChar();
    
    // Первая лексема программы
    nextToken();
  }

  /**
   * Прочитать следующий символ из исходного кода, пропуская комментарии вида &amp;...&amp;
   * (до следующего '&amp;' или конца строки).
   * @return Символ, бывший текущим до вызова
   */
  public final char nextChar() {
    char lastChar;

    lastChar = currentChar;
    
    // The end of the source reads once as a space, which ends the last token of a source that
    // has no line break after it.
    if (position == source.length) {
      position++;
      currentChar = ' ';
      return lastChar;
    }
    
    try {
      // An ampersand starts a comment that runs to the next '&' or the end of the line. An
      // ampersand right after '"' is kept as a character, so "&" can appear inside strings.
      if (!inString
          && source[position] == '&'
          && (position == 0 || source[position - 1] != '"')) {
        position++;
        while (source[position] != '&' && source[position] != '\n') {
          position++;
        }
        // The closing '&' is consumed, but a '\n' ending the comment is kept so the line count
        // below still sees it.
        if (source[position] == '&') {
          position++;
        }
      }
      
      if (source[position] == '\n') {
        line++;
      }
      
      // Reading past the end raises an array index exception, which is turned into the end-of-file
      // message.
      currentChar = (char) source[position++];
    } catch (Exception exception) {
      throw rethrow(new Exception("Ошибка: достигнут конец файла"));
    }
    
    // The previous character is returned, so "token += nextChar()" appends the current character
    // and then advances.
    return lastChar;
  }
  
  /**
   * Возвращает текущий символ
   * @return текущий символ
   */
  public final char currentChar() {
    return currentChar;
  }

  /**
   * Выбрать из исходного кода следующую лексему.
   * @return Предыдущая лексема
   */
  public final String nextToken() {
    // Пропуск пробелов и управляющих символов
    while (position < source.length
        && currentChar < '!') {
      // Bytes up to and including space are skipped. At end of file currentChar may stay at or
      // below space, and the token becomes empty.
      nextChar();
    }

    String lastToken = currentToken;
    String token = "";

    // Word characters are '0' to '9' and 'A' to 'z', which also takes in '[', '_' and '`'. A run
    // of them forms one token, and any other character is a token by itself.
    if (currentChar <= 'z'
        && (currentChar <= ' '
        || currentChar >= '0')
        && (currentChar <= '9'
        || currentChar >= 'A')) {
      // Цифры и латинские буквы читаются до первого другого символа
      if ((currentChar > '/' && currentChar < ':')
          || (currentChar > '@' && currentChar < '{')) {
        while ((currentChar > '/' && currentChar < ':')
            || (currentChar > '@' && currentChar < '{')) {
          token += nextChar();
          if (currentChar == '\b') {
            line++;
          }
        }
      }
    } else {
      // Любой другой символ - отдельная лексема
      token += nextChar();
    }

    currentToken = token;
    
    // The gauge is updated only on every 201st token to limit repainting.
    if(counter == 200) {
      progress.setProgress(position);
      counter = 0;
    }
    else
      counter++;
    
    // The token returned is the one before this call, and currentToken now holds the newly read
    // one.
    return lastToken;
  }

  /**
   * Возвращает текущую лексему
   * @return Текущая лексема
   */
  public final String currentToken() {
    return currentToken;
  }

  /**
   * Сдвинуться на две лексемы вперёд.
   * @return Лексема, следующая за текущей
   */
  public final String skipToken() {
    // After this call currentToken is two tokens further on. The token in between is returned,
    // such as a name following a keyword.
    nextToken();
    return nextToken();
  }

  /**
   * Проверить, является ли текстовая строка идентификатором.
   * @param text Проверяемая строка
   * @return True, если указанный текст является идентификатором
   */
  public static boolean isIdentifier(String text) {
    char letter;

    // Первый символ не должен быть цифрой
    letter = text.charAt(0);
    // An empty string throws here, because charAt(0) is called before any length check.
    if (letter >= '0'
        && letter <= '9') {
      return false;
    }

    for (int i = 0; i < text.length(); i++) {
      letter = text.charAt(i);
      // Allowed characters are digits and 'A' to 'z', which matches the set of word characters in
      // nextToken.
      if (letter < '0'
          || (letter > '9'
          && letter < 'A')
          || (letter > 'z')) {
        return false;
      }
    }

    return true;
  }

  /**
   * Проверить, является ли текстовая строка целым числом.
   * @param text Сравниваемая строка
   * @return True если строка является числом
   */
  public static boolean isInteger(String text) {
    char letter;

    // Only one leading minus sign is stripped. Both "" and "-" pass as integers, since the loop
    // then runs zero times.
    if (text.startsWith("-")) {
      text = text.substring(1);
    }

    for (int i = 0; i < text.length(); i++) {
      letter = text.charAt(i);
      if (letter < '0'
          || letter > '9') {
        return false;
      }
    }

    return true;
  }

  /**
   * Чтение списка ресурсов программы.
   */
  private void readResources() {
    setStatus("Чтение ресурсов программы...");
    
    Vector resourceList = new Vector();
    
    if (currentToken.equals("resource")) {
      do {
        // The token after "resource" or "," is the name, and currentToken moves on to the
        // separator.
        String resourceName = skipToken();

        if (!isIdentifier(resourceName)) {
          throw rethrow(new Exception("Недопустимое название ресурса: " + resourceName));
        }
        resourceList.addElement(resourceName);
        
      } while (currentToken.equals(","));
        
      if (currentToken.equals(";")) {
        nextToken();
      } else {
        throw rethrow(new Exception("',' или ';' отсутствует в списке ресурсов"));
      }
    }
    
    // With no resource section this is an empty array, so the loops in writeOutput still work.
    resourceNames = new String[resourceList.size()];
    resourceList.copyInto(resourceNames);
  }

  /**
   * Чтение функций программы до "end".
   * @throws Exception  Если в функции ошибка или не удалось сформировать её заголовок
   */
  private void readFunctions() throws Exception {
    FunctionCompiler function;

    functionList = new Vector(16, 16);
    // The four fixed entries start as placeholder compilers and are replaced when the source
    // defines those names.
    functionList.addElement(new FunctionCompiler(this, "new"));
    functionList.addElement(new FunctionCompiler(this, "start"));
    functionList.addElement(new FunctionCompiler(this, "pause"));
    functionList.addElement(new FunctionCompiler(this, "destroy"));

    while (!currentToken.equals("end")) {
      int functionIndex;
      // Создание компилятора функции
      function = new FunctionCompiler(this);

      // Добавить функцию в таблицу функций
      if (function.functionName.equals("new")) {
        functionList.setElementAt(function, 0);
      } else if (function.functionName.equals("start")) {
        functionList.setElementAt(function, 1);
      } else if (function.functionName.equals("pause")) {
        functionList.setElementAt(function, 2);
      } else if (function.functionName.equals("destroy")) {
        functionList.setElementAt(function, 3);
      } else if ((functionIndex = indexOfFunction(function.functionName)) >= 0) {
        // Function with given name already exists in list - overwrite
        functionList.setElementAt(function, functionIndex);
      } else {
        functionList.addElement(function);
      }

      // Сборка заголовка функции
      ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
      function.output = new DataOutputStream(headerStream);
      // Function header layout: int parameter count, int local variable count, the bytes from
      // compileStatement(8), then the bytes 0 and 31.
      function.output.writeInt(function.params.types.length);
      function.output.writeInt(function.locals.types.length);
      function.output.write(function.compileStatement(8));
      function.output.write(new byte[]{0, 31});
      function.header = headerStream.toByteArray();
      // Labels are resolved before the header bytes are inserted into the code.
      function.labels.resolveFixups(function.jumps);
      function.jumps.applyFixups(function.header, 0, -8);
    }

    functions = new FunctionCompiler[functionList.size()];
    functionList.copyInto(functions);
  }

  /**
   * <p>Записать скомпилированный код в файл.</p>
   * <p>Структура файла:</p>
   * <ul>
   * <li><b>int</b> количество записей (функции, ресурсы и запись данных)</li>
   * <li>для каждой функции: <b>int</b> длина и её данные</li>
   * <li>для каждого ресурса: <b>int</b> длина + 8, два <b>int</b> 0 и содержимое файла</li>
   * <li><b>int</b> 4 и <b>int</b> количество переменных программы</li>
   * </ul>
   * @param targetFile  Целевой файл.
   */
  private void writeOutput(String targetFile) throws IOException {
    setStatus("Создание файла...");
    ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(arrayOutput);
    // The record count is functions plus resources plus one data record.
    output.writeInt(functions.length + resourceNames.length + 1);

    for (int i = 0; i < functions.length; i++) {
      output.writeInt(functions[i].header.length);
      output.write(functions[i].header);
    }

    // Ресурсы читаются из каталога целевого файла
    for (int i = 0; i < resourceNames.length; i++) {
      
      // Resource files are looked up by name in the directory of the target file, so the program's
      // own directory serves as the resource directory.
      byte[] content = FileUtil.readBytes(
          FileUtil.getParentPath(targetFile) + resourceNames[i]
      );
      
      // The length field covers the two zero ints as well, which is why 8 is added to the content
      // size.
      output.writeInt(content.length + 8);
      output.writeInt(0);
      output.writeInt(0);
      output.write(content);
    }
    
    // Запись данных
    output.writeInt(4);
    output.writeInt(variables.types.length);

    byte[] filebuf = arrayOutput.toByteArray();

    arrayOutput.close();
    output.close();
    
    FileUtil.writeBytes(targetFile, filebuf);
    
    compiledSize = filebuf.length;
  }

  /**
   * Поиск параметра в программе.
   * @param parameterName  Название.
   * @return  Индекс или -1.
   * @see unnamed.ProgramCompiler#parameters parameters
   */
  public static int indexOfParameter(String parameterName) {
    int index = 0;
    
    for (; index < parameters.names.length; index++)
      if (parameters.names[index].equals(parameterName))
        break;
    
    if (index == parameters.names.length)
      return -1;
    
    return index;
  }

  /**
   * Поиск переменной в программе.
   * @param variableName  Название переменной
   * @return  Индекс или -1.
   * @see unnamed.ProgramCompiler#variables variables
   */
  public static int indexOfVariable(String variableName) {
    int index = 0;
    
    // This is a linear search that returns the first match.
    for (; index < variables.names.length; index++)
      if (variables.names[index].equals(variableName))
        break;
    
    if (index == variables.names.length)
      return -1;
    
    return index;
  }

  /**
   * Поиск функции по имени.
   * @param funcName  Название.
   * @return Индекс или -1
   * @see unnamed.ProgramCompiler#functionList functionList
  */
  public static int indexOfFunction(String funcName) {
    int index = 0;
    
    for (; index < functionList.size(); index++)
      if ((functionList.elementAt(index) != null)&&
          (((FunctionCompiler) functionList.elementAt(index)).functionName.equals(funcName)))
        break;
    
    if (index == functionList.size())
      return -1;
    
    return index;
  }

  /**
   * Поиск имени ресурса в программе.
   * @param resourceName  Название ресурса.
   * @return Индекс или -1.
   * @see unnamed.ProgramCompiler#resourceNames resourceNames
   */
  public static int indexOfResource(String resourceName) {
    int index = 0;
    for (; index < resourceNames.length; index++)
      if (resourceNames[index] != null && resourceNames[index].equals(resourceName))
        break;
    
    if (index == resourceNames.length)
      return -1;
    
    return index;
  }

  /**
   * Просмотр списка типов данных стандартной библиотеки.
   */
  public static void listStdlibTypes() {
    Vector typeList = new Vector(16, 16);

    for (int i = 0; i < types.length; i++) {
      if (types[i] != null) {
        typeList.addElement(Integer.toString(i) + " " + types[i].text);
      }
    }

    String[] typeListStrings = new String[typeList.size()];
    typeList.copyInto(typeListStrings);
    int typeIndex;

    while ((typeIndex = Dialog.showChoice("Типы STDLIB",
        typeListStrings, "Назад")) >= 0) {
      // Поиск кода записи 
      listTypeMembers(Integer.parseInt(typeListStrings[typeIndex].substring(0,
          typeListStrings[typeIndex].indexOf(' '))));
    }
  }

  private static void listTypeMembers(final int typeIndex) {
    Vector memberList = new Vector(16, 16);

    // Члены с кодами от -(methods.length - 1) до -1; код 0 - поле, оно ниже
    for (int i = types[typeIndex].methods.length - 1; i > 0; i--) {
      if (types[typeIndex].getSymbol(-i) != null) {
        memberList.addElement(Integer.toString(-i) + " "
            + types[typeIndex].getSymbol(-i).name);
      }
    }
    // Члены с кодами от 0 до fields.length - 1
    for (int i = 0; i < types[typeIndex].fields.length; i++) {
      if (types[typeIndex].getSymbol(i) != null) {
        memberList.addElement(Integer.toString(i) + " "
            + types[typeIndex].getSymbol(i).name);
      }
    }

    String[] memberListStrings = new String[memberList.size()];
    memberList.copyInto(memberListStrings);
    int memberIndex, memberCode;
    String methodPrompt;

    while ((memberIndex = Dialog.showChoice("Типы STDLIB",
        memberListStrings, "Назад")) >= 0)
    {
      // Поиск кода записи 
      memberCode = Integer.parseInt(memberListStrings[memberIndex].substring(0,
          memberListStrings[memberIndex].indexOf(' ')));

      methodPrompt = Integer.toString(typeIndex) + " " + Integer.toString(memberCode) + "\n";
      // A return type named "System" is displayed as "void".
      String typeName = ProgramCompiler.types[types[typeIndex].getSymbol(memberCode).returnType].text;
      if (typeName.equals("System")) {
        typeName = "void";
      }
      methodPrompt += typeName + " "
          + types[typeIndex].text + "."
          + types[typeIndex].getSymbol(memberCode).name + "(";
      for (int i = 0; i < types[typeIndex].getSymbol(memberCode).args.length; i++) {
        methodPrompt += types[types[typeIndex].getSymbol(memberCode).args[i]].text
            + (i < types[typeIndex].getSymbol(memberCode).args.length - 1 ? ", " : "");
      }
      methodPrompt += ");";

      Dialog.showAlert("Метод", methodPrompt, "Ок");
    }
  }

  /** Бросает исключение без объявления его в throws. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception escape without a throws clause. The
    // RuntimeException return type lets callers write "throw rethrow(...)".
    throw (T) thrown;
  }
}
