/*
 * Checks that a compiled program can walk a ZIP archive's entries, read one entry's bytes into a
 * string, and compute CRC32 checksums on them. Each result is compared with what java.util.zip
 * computes on the host. archive() writes the archive before the test runs, and the program reads
 * it back as a:/test/x.zip. The program's five variables come back in p.heap in declaration order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Compiled programs reading a ZIP file's entries (ZipFile, ZipEntry) and computing CRC32s. */
public class ZipTest {

	private static final String TEXT = "hello zip hello zip hello zip";

	@BeforeClass
	public static void archive() throws Exception {
		Emulator.device();
		Emulator.file("test").mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Emulator.file("test/x.zip")));
		// The directory entry has no data and a name ending in '/', which is why the expected list
		// gives it size 0 and isDirectory true.
		zip.putNextEntry(new ZipEntry("dir/"));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("dir/a.txt"));
		zip.write(TEXT.getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("b.bin"));
		zip.write(new byte[] { 1, 2, 3 });
		zip.closeEntry();
		zip.close();
	}

	@Test
	public void programsListEntriesReadOneAndChecksumIt() throws Exception {
		Program p = Emulator.run("zip", "program zip;\n"
				+ "var Vector entries, String text, int crc, int crcPart, int crcByte;\n"
				+ "void start();\n"
				+ "var ZipFile zip, ZipEntry entry, ZipEntry wanted, InputStream in, Object buf, Crc32 sum;\n"
				+ "{\n"
				+ "  entries = Vector.new();\n"
				+ "  zip = ZipFile.new(\"a:/test/x.zip\");\n"
				+ "  while (zip.hasMoreElements()) {\n"
				+ "    entry = zip.nextElement();\n"
				+ "    entries.addElement(String.concat(entry.getName(), String.concat(\" \", String.concat(String.fromInt(entry.getSize()),\n"
				+ "        String.concat(\" \", String.fromBoolean(entry.isDirectory()))))));\n"
				+ "    if (String.equals(entry.getName(), \"dir/a.txt\")) { wanted = entry; }\n"
				+ "  }\n"
				+ "  in = zip.getInputStream(wanted);\n"
				+ "  buf = byte.newArray(wanted.getSize());\n"
				+ "  in.readFully(buf);\n"
				+ "  text = String.new2(buf);\n"
				+ "  sum = Crc32.new();\n"
				+ "  sum.update(buf, 0, byte.length(buf));\n"
				+ "  crc = sum.getValue();\n"
				+ "  sum.reset();\n"
				+ "  sum.update(buf, 6, 3);\n"
				+ "  crcPart = sum.getValue();\n"
				+ "  sum.update2(33);\n"
				+ "  crcByte = sum.getValue();\n"
				+ "}\n"
				+ "end\n");

		Vector<String> expected = new Vector<String>();
		expected.add("dir/ 0 true");
		// TEXT is plain ASCII, so its UTF-8 byte count equals TEXT.length(), which is 29.
		expected.add("dir/a.txt " + TEXT.length() + " false");
		expected.add("b.bin 3 false");
		assertEquals(expected, p.heap[0]);
		assertEquals(TEXT, p.heap[1]);
		CRC32 crc = new CRC32();
		crc.update(TEXT.getBytes("UTF-8"));
		// CRC32.getValue() returns an unsigned 32-bit value in a long; casting it to int keeps the
		// same bits as the program's int. The program's int variables are read as the first
		// element of an int[].
		assertEquals((int) crc.getValue(), ((int[]) p.heap[2])[0]);
		crc.reset();
		// Bytes 6 to 8 of TEXT are "zip", the slice the program checksums after reset().
		crc.update("zip".getBytes("UTF-8"));
		assertEquals((int) crc.getValue(), ((int[]) p.heap[3])[0]);
		// There is no reset here: one more byte, 33, is folded into the running checksum, as the
		// program's update2(33) does.
		crc.update(33);
		assertEquals((int) crc.getValue(), ((int[]) p.heap[4])[0]);
	}
}
