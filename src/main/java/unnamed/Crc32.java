/*
 * Computes a CRC-32 checksum with the reflected polynomial 0xedb88320 and a 256-entry lookup table
 * built once, when the class loads; update folds bytes into the running value and getValue reads
 * it unsigned.
 */
package unnamed;

public final class Crc32 {
	private int crc = 0;

	private static int[] table;

	public final long getValue() {
		return ((long) crc) & 0xffffffffL;
	}

	public final void reset() {
		crc = 0;
	}

	public final void update(int val) {
		// The stored value is inverted on entry and exit, so a reset value of 0 starts as all
		// ones.
		int c = ~crc;
		int index = (c ^ val) & 0xff;
		c = (c >>> 8) ^ table[index];
		crc = ~c;
	}

	public final void update(byte[] buf, int off, int len) {
		int c = ~crc;
		while (--len >= 0) {
			c = (c >>> 8) ^ table[(c ^ buf[off++]) & 0xff];
		}
		crc = ~c;
	}

	static {
		table = new int[256];
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 8; --k >= 0;) {
				if ((c & 1) != 0)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c = c >>> 1;
			}
			table[n] = c;
		}
	}
}
