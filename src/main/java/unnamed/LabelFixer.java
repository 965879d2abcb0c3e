package unnamed;

public final class LabelFixer {

    int[] labelPositions;
    int labelCount;
    int fixupCount;
    int[] fixupOffsets;
    String[] labelNames;
    String[] fixupNames;

    /**
     * Tables start with 16 slots; growth, if any, happens outside this constructor.
     */
    public LabelFixer(ProgramCompiler compiler) {
        // таблица меток
        labelPositions = new int[16];
        // таблица позиций переходов
        fixupOffsets = new int[16];
        // таблица названий меток
        labelNames = new String[16];
        // таблица названий переходов
        fixupNames = new String[16];
        // текущий размер таблицы меток
        labelCount = 0;
        // текущий размер таблицы позиций переходов
        fixupCount = 0;
    }

    // заменяет все переходы по имени на адреса
    public final void resolveFixups(FixupList out) {
        try {
            // для всех переходов
            for (int i = 0; i < fixupCount; i++) {

                // находим в таблице соответствующую переходу метку
                int j = 0;
                // Linear search; with duplicate label names the first one recorded wins.
                while (j < labelCount && !fixupNames[i].equals(labelNames[j])) {
                    j += 1;
                }
                
                // никуда не годится, если не нашли такую
                if (j == labelCount) {
                    // Every fixup must match a label, and the first unresolved name aborts the
                    // whole resolution.
                    throw new Exception("Метка " + fixupNames[i] + " не найдена");
                }
                
                // добавляем в список замены новую
                int pos = out.add();
                // Each entry pairs a code offset with the target label position for later
                // patching.
                out.offsets[pos] = fixupOffsets[i];
                out.values[pos] = labelPositions[j];
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // пробрасывает исключение без объявления в сигнатуре
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
