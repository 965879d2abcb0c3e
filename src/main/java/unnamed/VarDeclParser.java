package unnamed;

import java.util.Vector;

public final class VarDeclParser {

    int[] types;
    String[] names;

    /**
     * Reads "type name" pairs separated by sep until end; an empty list is allowed only when end
     * comes first. With local set, a hidden type-10 slot occupies index 0.
     */
    public VarDeclParser(ProgramCompiler compiler, String sep, String end, boolean local) {
        try {
            // список для типов переменных
            Vector types = new Vector();
            // список имён переменных
            Vector names = new Vector();
            
            // добавляем защищённую переменную, если нужно
            if (local) {
                types.addElement(new Integer(10));
                names.addElement("RunFunctionProtectedVar");
            }

            // для всех переменных
            for (int i = 0;; i++) { 
                // считываем тип переменной
                String type = compiler.nextToken();
                // для первого - проверяем на отсутствие переменных
                if (i == 0 && type.equals(end)) {
                    break;
                } else if (!ProgramCompiler.isIdentifier(type)) {
                    // A non-identifier type is rejected before its index is looked up.
                    throw new Exception("Ошибка в имени типа при декларации переменной");
                }
                // Whether an unknown type name yields an error depends on findTypeIndex.
                types.addElement(new Integer(ProgramCompiler.findTypeIndex(type)));
                    
                // считываем имя переменной
                String name = compiler.nextToken();
                if (!ProgramCompiler.isIdentifier(name)) {
                    throw new Exception("Ошибка в имени переменной при декларации");
                }
                names.addElement(name);

                // считываем следующую лексему
                String next = compiler.nextToken();
                // либо признак окончания деклараций
                if (next.equals(end)) {
                    break;
                }
                // либо признак разделения деклараций
                if (!next.equals(sep)) {
                    // After each name only sep or end is accepted; a trailing sep followed by end
                    // fails, because end is then read as a type.
                    throw new Exception("'" + sep + "' или '" + end + "' отсутствует при декларации переменных или параметров");
                }
            }
            
            // конвертируем список типов в массив
            this.types = new int[types.size()];
            for (int i = 0; i < types.size(); ++i) {
                this.types[i] = ((Integer) types.elementAt(i)).intValue();
            }
            
            // конвертируем список имён в массив
            this.names = new String[names.size()];
            names.copyInto(this.names);
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unchanged without declaring them, so callers receive the
            // original exception.
            throw sneakyThrow(thrown);
        }
    }

    public VarDeclParser(ProgramCompiler compiler, String sep, String end) {
        this(compiler, sep, end, false);
    }

    /**
     * The flag is unused; the result is always a single hidden type-10 slot.
     */
    public VarDeclParser(ProgramCompiler compiler, boolean local) {
        // добавляем защищённую переменную для функции
        this.types = new int[] {10};
        this.names = new String[] {"FuncFunctionProtectedVar"};
    }

    public VarDeclParser(ProgramCompiler compiler) {
        types = new int[0];
        names = new String[0];
    }

    // пробрасывает исключение без объявления в сигнатуре
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
