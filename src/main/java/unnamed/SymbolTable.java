/*
 * Reads a text string of the given length, then a field table and a method table. Each table is a
 * byte count followed by entries, and an entry whose length byte is zero becomes a null slot.
 * indexOfField skips null slots and maps a name to its field index. When no field matches, it
 * gives the negated method index, or -128 when nothing matches at all. getSymbol turns a
 * non-negative code back into a field and a negative one into a method.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SymbolTable {
	public Symbol[] fields;
	public Symbol[] methods;
	public String text;

	public SymbolTable(ProgramCompiler compiler, int count, DataInputStream is)
			throws IOException {
		byte[] buf = new byte[count];

		is.readFully(buf);
		text = new String(buf);

		fields = new Symbol[is.readUnsignedByte()];
		for (int i = 0; i < fields.length; i++) {
			int stringLen = is.readUnsignedByte();
			if (stringLen == 0) {
				fields[i] = null;
			} else {
				fields[i] = new Symbol(compiler, stringLen, is);
			}
		}

		methods = new Symbol[is.readUnsignedByte()];
		for (int i = 0; i < methods.length; i++) {
			int stringLen = is.readUnsignedByte();
			if (stringLen == 0) {
				methods[i] = null;
			} else {
				methods[i] = new Symbol(compiler, stringLen, is);
			}
		}
	}

	public final int indexOfField(String name) {
		int j;
		int i;

		for (i = 0; i < fields.length && (fields[i] == null || !fields[i].name.equals(name)); i++);

		if (i == fields.length) {
			for (j = 0; j < methods.length
					&& (methods[j] == null || !methods[j].name.equals(name)); j++);

			if (j == methods.length) {
				return -128;
			}
			return -j;
		}
		return i;
	}

	public final Symbol getSymbol(int index) {
		if (index < 0) {
			return methods[-index];
		}
		return fields[index];
	}
}
