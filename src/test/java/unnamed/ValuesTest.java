/*
 * Checks, by compiling and running small programs in the emulator, that the language's built-in
 * members for numbers, characters, booleans, arrays, strings, Math and Calendar give the expected
 * values. Each test passes assertValues a list of triples: a type, an expression and the expected
 * text. assertValues turns the triples into program variables v0, v1 and so on, with one
 * assignment each. It then compares the program's heap, rendered as text, with the expected values
 * joined by " | ". Emulator.device() is called once before the tests run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Numbers, characters, booleans, their arrays and conversions, strings, Math and dates. */
public class ValuesTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	/**
	 * Runs a program whose start declares locals, runs setup, then sets one program variable per
	 * row of three (type, expression, the value expected), and checks the variables.
	 */
	static void assertValues(String locals, String setup, String... rows) throws Exception {
		// Three builders grow side by side: the global declaration list, the assignments in the
		// body and the expected text. So the n-th variable, assignment and expected value all come
		// from the n-th row.
		StringBuilder variables = new StringBuilder(), code = new StringBuilder(), expected = new StringBuilder();
		// rows must hold a multiple of three strings, or rows[i + 1] or rows[i + 2] runs past the
		// end and throws ArrayIndexOutOfBoundsException. The row int, int.add(-5, 12), 7 at i = 0
		// gives the declaration "int v0", the line "  v0 = int.add(-5, 12);" and the expected text
		// 7.
		for (int i = 0; i < rows.length; i += 3) {
			// i / 3 is the row number, so the third row (i = 6) becomes v2. The separator is left
			// off only before the first item.
			variables.append(i > 0 ? ", " : "").append(rows[i]).append(" v").append(i / 3);
			code.append("  v").append(i / 3).append(" = ").append(rows[i + 1]).append(";\n");
			expected.append(i > 0 ? " | " : "").append(rows[i + 2]);
		}
		// locals go between the start() heading and its body, and setup runs before the
		// assignments, so the rows can read locals that setup has filled.
		Program program = Emulator.run("values", "program values;\nvar " + variables + ";\nvoid start();\n"
				+ locals + "{\n" + setup + "\n" + code + "}\nend\n");
		// Passes only if LanguageTest.heap renders the program variables in declaration order
		// joined by " | ", the same way expected is built.
		assertEquals(expected.toString(), LanguageTest.heap(program));
	}

	/**
	 * The array lengths run from 3 to 9 and each write lands at its own index, so a get or length
	 * applied to the wrong array type shows up as a wrong value. System.arraycopy(i, 2, p, 0, 2)
	 * copies i[2] and i[3] into p[0] and p[1], so p[1] must hold the 70000 stored at i[3].
	 */
	@Test
	public void arraysOfEachTypeStoreReadAndCount() throws Exception {
		assertValues("var Object b, Object s, Object i, Object l, Object c, Object z, Object o, Object p;\n",
				"b = byte.newArray(3); byte.set(b, 1, 7 b);"
				+ " s = short.newArray(4); short.set(s, 2, 300 s);"
				+ " i = int.newArray(5); int.set(i, 3, 70000);"
				+ " l = long.newArray(6); long.set(l, 4, 5000000000 l);"
				+ " c = char.newArray(7); char.set(c, 5, 'q');"
				+ " z = boolean.newArray(8); boolean.set(z, 6, true);"
				+ " o = Object.newArray(9); Object.set(o, 7, \"s\");"
				+ " p = int.newArray(5); System.arraycopy(i, 2, p, 0, 2);",
				"byte", "byte.get(b, 1)", "7", "int", "byte.length(b)", "3",
				"short", "short.get(s, 2)", "300", "int", "short.length(s)", "4",
				"int", "int.get(i, 3)", "70000", "int", "int.length(i)", "5",
				"long", "long.get(l, 4)", "5000000000", "int", "long.length(l)", "6",
				"char", "char.get(c, 5)", "q", "int", "char.length(c)", "7",
				"boolean", "boolean.get(z, 6)", "true", "int", "boolean.length(z)", "8",
				"Object", "Object.get(o, 7)", "s", "int", "Object.length(o)", "9",
				"int", "int.get(p, 1)", "70000");
	}

	/**
	 * Narrowing keeps the low bits: 300 is 256 + 44, so the byte is 44; the low byte of -129 is
	 * 0x7F, which is 127; 70000 - 65536 gives the short 4464. Splitting and joining go by high and
	 * low halves. 305419896 is 0x12345678, so its high short is 0x1234 = 4660 and its low short is
	 * 0x5678 = 22136, and short.fromBytes(18, 52) is 0x1234. The long 0x0123456789ABCDEF splits
	 * into 19088743 and the signed int -1985229329.
	 */
	@Test
	public void numbersConvertBetweenTypesAndObjects() throws Exception {
		// The rows with a bare literal make no call: they expect an int to go into a long and into
		// a byte, a char into an Object, and a short into a String as its decimal text.
		// char.fromString("EF") keeps only the first character.
		assertValues("", "",
				"byte", "byte.fromShort(300 s)", "44", "byte", "byte.fromInt(-129)", "127",
				"byte", "byte.fromLong(257 l)", "1", "byte", "byte.fromChar('A')", "65",
				"byte", "byte.fromString(\"-12\")", "-12", "byte", "byte.fromObject(byte.toObject(9 b))", "9",
				"short", "short.fromByte(-5 b)", "-5", "short", "short.fromInt(70000)", "4464",
				"short", "short.fromLong(65537 l)", "1", "short", "short.fromChar('B')", "66",
				"short", "short.fromString(\"-300\")", "-300", "byte", "short.toByte(258 s)", "2",
				"short", "short.fromBytes(18 b, 52 b)", "4660", "short", "short.fromObject(short.toObject(-7 s))", "-7",
				"int", "int.fromByte(-3 b)", "-3", "int", "int.fromShort(-300 s)", "-300",
				"int", "int.fromLong(4294967297 l)", "1", "int", "int.fromChar('C')", "67",
				"int", "int.fromString(\"-123456\")", "-123456", "int", "int.fromObject(int.toObject(77))", "77",
				"short", "int.highShort(305419896)", "4660", "short", "int.toShort(305419896)", "22136",
				"int", "int.fromShorts(4660 s, 22136 s)", "305419896",
				"long", "long.fromByte(-3 b)", "-3", "long", "long.fromShort(-300 s)", "-300",
				"long", "long.fromInt(-70000)", "-70000", "long", "long.fromChar('D')", "68",
				"long", "long.fromString(\"-9000000000\")", "-9000000000",
				"long", "long.fromObject(long.toObject(-77 l))", "-77",
				"int", "long.highInt(81985529216486895 l)", "19088743",
				"int", "long.toInt(81985529216486895 l)", "-1985229329",
				"long", "long.fromInts(19088743, 1985229328)", "81985528891978256",
				"char", "char.fromByte(65 b)", "A", "char", "char.fromShort(66 s)", "B",
				"char", "char.fromInt(67)", "C", "char", "char.fromLong(68 l)", "D",
				"char", "char.fromString(\"EF\")", "E", "char", "char.fromObject(char.toObject('z'))", "z",
				"boolean", "boolean.fromObject(boolean.toObject(true))", "true",
				"long", "5", "5", "byte", "6", "6", "Object", "'c'", "c", "String", "300 s", "300",
				"String", "String.fromByte(-5 b)", "-5", "String", "String.fromShort(-300 s)", "-300",
				"String", "String.fromInt(123456)", "123456", "String", "String.fromLong(5000000000 l)", "5000000000",
				"String", "String.fromBoolean(true)", "true", "String", "String.fromChar('x')", "x");
	}

	/**
	 * The operands are chosen so that swapping them changes the answer: sub(10, 3) is 7, not -7;
	 * div(20, 6) truncates to 3 with mod 2; shl(3, 4) is 3 * 16 = 48. shr(-64, 2) gives -16, so
	 * the right shift keeps the sign. long.shl(3 l, 40) is 3 * 2^40 = 3298534883328, a value
	 * beyond the int range, so the long members must shift in 64 bits.
	 */
	@Test
	public void arithmeticAndComparisonsTakeTheLeftOperandFirst() throws Exception {
		assertValues("", "",
				"int", "int.add(-5, 12)", "7", "int", "int.sub(10, 3)", "7", "int", "int.mul(6, 7)", "42",
				"int", "int.div(20, 6)", "3", "int", "int.mod(20, 6)", "2", "int", "int.shl(3, 4)", "48",
				"int", "int.shr(-64, 2)", "-16", "int", "int.and(12, 10)", "8", "int", "int.or(12, 10)", "14",
				"int", "int.parseInt(\"ff\", 16)", "255", "String", "int.toString(255, 2)", "11111111",
				"boolean", "int.greater(3, 2)", "true", "boolean", "int.less(3, 2)", "false",
				"boolean", "int.equals(3, 3)", "true", "boolean", "int.notEquals(3, 3)", "false",
				"boolean", "int.greaterOrEquals(2, 3)", "false", "boolean", "int.lessOrEquals(3, 3)", "true",
				"long", "long.add(-5 l, 12 l)", "7", "long", "long.sub(10 l, 3 l)", "7", "long", "long.mul(6 l, 7 l)", "42",
				"long", "long.div(20 l, 6 l)", "3", "long", "long.mod(20 l, 6 l)", "2",
				"long", "long.shl(3 l, 40)", "3298534883328", "long", "long.shr(-64 l, 2)", "-16",
				"long", "long.and(12 l, 10 l)", "8", "long", "long.or(12 l, 10 l)", "14",
				"long", "long.parseLong(\"ff\", 16)", "255", "String", "long.toString(255 l, 2)", "11111111",
				"boolean", "long.greater(3 l, 2 l)", "true", "boolean", "long.less(3 l, 2 l)", "false",
				"boolean", "long.equals(3 l, 3 l)", "true", "boolean", "long.notEquals(3 l, 3 l)", "false",
				"boolean", "long.greaterOrEquals(2 l, 3 l)", "false", "boolean", "long.lessOrEquals(3 l, 3 l)", "true",
				"boolean", "char.equals('a', 'a')", "true", "boolean", "char.notEquals('a', 'a')", "false",
				"boolean", "boolean.equals(true, false)", "false", "boolean", "boolean.notEquals(true, false)", "true",
				"boolean", "boolean.or(false, true)", "true", "boolean", "boolean.and(true, false)", "false",
				"boolean", "boolean.not(true)", "false", "boolean", "Object.equals(null, null)", "true");
	}

	/**
	 * indexOf and lastIndexOf take the character as its code, 98 being 'b'. Searching "abcabc"
	 * forward from index 2 finds the second b at 4, and searching backward from 3 finds the first
	 * b at 1. compareTo("b", "a") gives 1, the difference of the two codes. regionMatches with
	 * true ignores case, so "ell" of Hello matches "ELL" of xELL.
	 */
	@Test
	public void stringMembers() throws Exception {
		// b holds the bytes of hello and c the characters of world. new3, new4 and new7 take an
		// offset and then a count, so (1, 3) gives "ell" and "orl", and (1, 2) gives "el".
		assertValues("var Object b, Object c;\n", "b = String.getBytes(\"hello\"); c = String.toCharArray(\"world\");",
				"String", "String.new()", "", "String", "String.new2(b)", "hello", "String", "String.new3(b, 1, 3)", "ell",
				"String", "String.new4(b, 1, 2, \"UTF-8\")", "el", "String", "String.new5(b, \"UTF-8\")", "hello",
				"String", "String.new6(c)", "world", "String", "String.new7(c, 1, 3)", "orl",
				"String", "String.new8(\"Привет\")", "Привет", "String", "String.new9(b)", "hello",
				"char", "String.charAt(\"abc\", 1)", "b", "int", "String.compareTo(\"b\", \"a\")", "1",
				"String", "String.concat(\"ab\", \"cd\")", "abcd", "boolean", "String.endsWith(\"abcd\", \"cd\")", "true",
				"boolean", "String.equals(\"ab\", \"ab\")", "true", "int", "String.indexOf(\"abcabc\", 98)", "1",
				"int", "String.indexOf2(\"abcabc\", 98, 2)", "4", "int", "String.indexOf3(\"abcabc\", \"ca\")", "2",
				"int", "String.indexOf4(\"abcabc\", \"bc\", 2)", "4", "int", "String.lastIndexOf(\"abcabc\", 98)", "4",
				"int", "String.lastIndexOf2(\"abcabc\", 98, 3)", "1", "int", "String.length(\"hello\")", "5",
				"boolean", "String.regionMatches(\"Hello\", true, 1, \"xELL\", 1, 3)", "true",
				"String", "String.replace(\"banana\", 'a', 'o')", "bonono",
				"boolean", "String.startsWith(\"abcd\", \"ab\")", "true", "boolean", "String.startsWith2(\"abcd\", \"cd\", 2)", "true",
				"String", "String.substring(\"abcdef\", 2)", "cdef", "String", "String.substring2(\"abcdef\", 1, 4)", "bcd",
				"String", "String.toLowerCase(\"AbC\")", "abc", "String", "String.toUpperCase(\"AbC\")", "ABC",
				"String", "String.toString(\"same\")", "same", "String", "String.trim(\"  pad  \")", "pad",
				"String", "String.valueOf(String.toObject(\"o\"))", "o", "String", "String.valueOf2(c)", "world",
				"String", "String.valueOf3(c, 1, 2)", "or", "String", "String.fromObject(String.toObject(\"obj\"))", "obj",
				"String", "Object.getClassName(\"x\")", "java.lang.String");
	}

	/**
	 * The year is set before the month and day so that day 29 falls in February of a leap year;
	 * months count from 0, so month 1 is February. Day of week counts Sunday as 1, which makes
	 * Thursday 5. setDayOfWeek(t, 2) moves within the same week to Monday, three days back, which
	 * gives day 26. Math.nextInt and nextLong are random, so only the bound below 3 is checked.
	 */
	@Test
	public void mathAndDatesOfATimestamp() throws Exception {
		// 29 February 2024, 13:45:30.250 in the phone's time zone, a Thursday (5)
		assertValues("var long t;\n", "t = Calendar.setYear(0 l, 2024); t = Calendar.setMonth(t, 1);"
				+ " t = Calendar.setDate(t, 29); t = Calendar.setHourOfDay(t, 13); t = Calendar.setMinute(t, 45);"
				+ " t = Calendar.setSecond(t, 30); t = Calendar.setMillisecond(t, 250);",
				"int", "Math.abs(-5)", "5", "long", "Math.abs2(-6 l)", "6", "int", "Math.min(3, 4)", "3",
				"long", "Math.min2(3 l, 4 l)", "3", "int", "Math.max(3, 4)", "4", "long", "Math.max2(3 l, 4 l)", "4",
				"boolean", "int.less(Math.nextInt(3), 3)", "true", "boolean", "long.less(Math.nextLong(3 l), 3 l)", "true",
				"int", "Calendar.getYear(t)", "2024", "int", "Calendar.getMonth(t)", "1", "int", "Calendar.getDate(t)", "29",
				"int", "Calendar.getDayOfWeek(t)", "5", "int", "Calendar.getHourOfDay(t)", "13",
				"int", "Calendar.getMinute(t)", "45", "int", "Calendar.getSecond(t)", "30",
				"int", "Calendar.getMillisecond(t)", "250", "int", "Calendar.getDate(Calendar.setDayOfWeek(t, 2))", "26");
	}
}
