/*
 * Holds a loaded program: its code segments as interpreters, its globals and a heap of objects.
 * Each constructor ends up executing segment 0. The stream form reads a segment count stored one
 * higher than the number of segments. It then reads each segment as a length-prefixed byte block,
 * skips one int, and sizes the heap from the next.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Program {
	public Interpreter[] segments;
	public Object[] globals;
	public Object[] heap;
	public String sourcePath;

	public Program(String sourcePath) throws IOException {
		this(new Object[0], sourcePath);
	}

	public Program(Object[] globals, Interpreter[] segments) {
		sourcePath = null;

		this.segments = segments;
		this.globals = globals;
		this.segments[0].execute();
	}

	public Program(DataInputStream dis, String sourcePath) {
		try {
			this.sourcePath = sourcePath;
			// A stored count of 4 gives three segments, indexed 0 to 2.
			segments = new Interpreter[dis.readInt() - 1];
			for (int i = 0; i < segments.length; i++) {
				byte[] module = new byte[dis.readInt()];
				// a stream may give fewer bytes a read than asked for
				dis.readFully(module);

				segments[i] = new Interpreter(module, this, i);
			}

			dis.readInt();
			heap = new Object[dis.readInt()];
			dis.close();
			segments[0].execute();
		} catch (Throwable t) {
			// the stream is closed on a failure too
			try {
				dis.close();
			} catch (IOException e) {
			}
			throw sneakyThrow(t);
		}
	}

	public Program(Object[] globals, String fname) throws IOException {
		this(FileUtil.openInput(fname), fname);
		// This is assigned only after the delegated constructor has run segment 0, so that run
		// sees globals as null.
		this.globals = globals;
	}

	public Program(Interpreter[] segments) {
		this(new Object[0], segments);
	}

	/* rethrows checked exceptions without declaring them */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
