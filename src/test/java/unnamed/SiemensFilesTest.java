/*
 * Checks FileSystem against a temporary directory named by the siemens.drive property, which is
 * set before the FileSystem is built. Paths under a:/ resolve inside that directory, as the checks
 * through new File(drive, ...) show.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** FileSystem, the back end of phones without JSR-75, on the stand-in for the Siemens file API. */
public class SiemensFilesTest {

	private static File drive;

	private static FileSystem files;

	@BeforeClass
	public static void drive() throws Exception {
		drive = Files.createTempDirectory("drive").toFile();
		System.setProperty("siemens.drive", drive.getPath());
		files = new FileSystem();
	}

	@Test
	public void filesAreWrittenRenamedCreatedAndSized() throws Exception {
		new File(drive, "d").mkdir();
		files.writeBytes("a:/d/one.txt", new byte[] { 1, 2, 3 });
		// rename takes only the new name; the file stays in d.
		files.rename("a:/d/one.txt", "two.txt");

		assertFalse(files.exists("a:/d/one.txt"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, files.readBytes("a:/d/two.txt"));
		assertEquals(3, files.getSize("a:/d/two.txt"));
		files.createFile("a:/d/new.txt");
		assertTrue(new File(drive, "d/new.txt").isFile());
		assertEquals(3, files.getDepth("a:/d/"));
	}

	@Test
	public void streamsReadToTheEndOfTheFile() throws Exception {
		files.writeBytes("a:/s.bin", new byte[] { 1, 2, 3, 4, 5, 6 });
		DataInputStream in = files.openInput("a:/s.bin");

		assertEquals(1, in.read());
		// After reading 1, skip passes 2 and 3, leaving 4, 5 and 6; the four-byte read gets just
		// those three, and each read after that returns -1.
		assertEquals(2, in.skip(2));
		assertEquals(3, in.available());
		byte[] buffer = new byte[4];
		assertEquals(3, in.read(buffer));
		assertEquals(4, buffer[0]);
		assertEquals(-1, in.read(buffer, 0, 4));
		assertEquals(-1, in.read());
		in.close();
	}
}
