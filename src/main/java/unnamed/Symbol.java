/*
 * Reads one symbol from a stream: a name of the given byte length, then a byte count of argument
 * type codes, then a return type code. Code 0x3C is stored as 0 in either place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Symbol {
	public int[] args;
	public int returnType;
	public String name;

	public Symbol(ProgramCompiler compiler, int count, DataInputStream is)
			throws IOException {
		byte[] buf = new byte[count];
		is.readFully(buf);
		name = new String(buf);

		int argCount = is.readByte();
		args = new int[argCount];
		for (int i = 0; i < argCount; i++) {
			byte arg = is.readByte();
			args[i] = (arg == 0x3C) ? 0 : arg;
		}

		int ret = is.readUnsignedByte();
		returnType = (ret == 0x3C) ? 0 : ret;
	}
}
