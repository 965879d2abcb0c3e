/*
 * Records pairs of code offsets and values in two parallel arrays that grow by 10 slots when full.
 * applyFixups then patches the value into the code array at each recorded offset.
 */
package unnamed;

public final class FixupList {
	public int[] offsets;
	public int[] values;

	private int count;

	public FixupList(ProgramCompiler compiler) {
		offsets = new int[10];
		values = new int[10];
		count = 0;
	}

	public final int add() {
		if (count == offsets.length) {
			int[] temp = new int[offsets.length + 10];

			System.arraycopy(offsets, 0, temp, 0, count);
			offsets = temp;

			temp = new int[values.length + 10];
			System.arraycopy(values, 0, temp, 0, count);
			values = temp;
		}
		// Returns the new slot's index before counting it, so the first call gives 0 and the
		// caller fills offsets and values there.
		return count++;
	}

	public final void applyFixups(byte[] code, int offset, int base) {
		for (int i = 0; i < count; i++) {
			// stores (value - 8) as a big-endian int at the recorded offset
			code[offsets[i] + 3] = (byte) (values[i] - 8);
			code[offsets[i] + 2] = (byte) ((values[i] - 8) >> 8);
			code[offsets[i] + 1] = (byte) ((values[i] - 8) >> 16);
			code[offsets[i]] = (byte) ((values[i] - 8) >> 24);
		}
	}
}
