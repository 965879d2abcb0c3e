/*
 * Runs short programs on the language's Vector and Hashtable through ValuesTest.assertValues. Each
 * call passes the global declarations and the statements, then threes of type, expression and the
 * text the test expects.
 */
package unnamed;

import static unnamed.ValuesTest.assertValues;

import org.junit.BeforeClass;
import org.junit.Test;

/** Vector and Hashtable through compiled programs. */
public class CollectionsTest {

	/**
	 * Boots the shared device once; later calls return at once.
	 */
	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void vectorKeepsElementsInOrder() throws Exception {
		// v goes a,b,c,b then inserting z at 1 gives a,z,b,c,b and setting 0 gives y,z,b,c,b. So
		// indexOf2 from 3 finds b at 4, and lastIndexOf2 from 3 searches back to 2. w starts with
		// capacity 2 and step 5, so the third add grows it to 7. u's ensureCapacity(7) gives 7,
		// setSize(3) pads with nulls, and removing index 1 leaves k and null.
		assertValues("var Vector v, Vector w, Vector u, Vector x, Object a;\n",
				"v = Vector.new(); v.addElement(\"a\"); v.addElement(\"b\"); v.addElement(\"c\"); v.addElement(\"b\");"
				+ " v.insertElementAt(\"z\", 1); v.setElementAt(\"y\", 0);"
				+ " w = Vector.new3(2, 5); w.addElement(\"q\"); w.addElement(\"r\"); w.addElement(\"s\"); w.removeElement(\"q\");"
				+ " u = Vector.new2(3); u.ensureCapacity(7); u.addElement(\"k\"); u.setSize(3); u.removeElementAt(1);"
				+ " a = Object.newArray(2); u.copyInto(a);"
				+ " x = Vector.fromObject(Vector.toObject(Vector.new())); x.addElement(\"m\"); x.removeAllElements();",
				"Object", "v", "[y, z, b, c, b]", "int", "v.size()", "5", "Object", "v.elementAt(2)", "b",
				"Object", "v.firstElement()", "y", "Object", "v.lastElement()", "b",
				"int", "v.indexOf(\"b\")", "2", "int", "v.indexOf2(\"b\", 3)", "4",
				"int", "v.lastIndexOf(\"b\")", "4", "int", "v.lastIndexOf2(\"b\", 3)", "2",
				"boolean", "v.contains(\"c\")", "true", "boolean", "v.isEmpty()", "false", "boolean", "x.isEmpty()", "true",
				"Object", "w", "[r, s]", "int", "w.capacity()", "7", "int", "u.capacity()", "7",
				"Object", "u", "[k, null]", "Object", "Object.get(a, 0)", "k");
	}

	@Test
	public void hashtableMapsKeysToValues() throws Exception {
		// After removing k2, h holds two entries. containsKey looks at keys, so "v3" is absent,
		// while contains looks at values. g goes through toObject and fromObject, then is filled
		// and cleared.
		assertValues("var Hashtable h, Hashtable g;\n",
				"h = Hashtable.new(); h.put(\"k1\", \"v1\"); h.put(\"k2\", \"v2\"); h.put(\"k3\", \"v3\"); h.remove(\"k2\");"
				+ " g = Hashtable.fromObject(Hashtable.toObject(Hashtable.new2(4))); g.put(\"a\", \"b\"); g.clear();",
				"int", "h.size()", "2", "Object", "h.get(\"k1\")", "v1", "Object", "h.get(\"k2\")", "null",
				"boolean", "h.containsKey(\"k3\")", "true", "boolean", "h.containsKey(\"v3\")", "false",
				"boolean", "h.contains(\"v3\")", "true", "boolean", "h.isEmpty()", "false", "boolean", "g.isEmpty()", "true");
	}
}
