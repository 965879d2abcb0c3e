/*
 * Checks FileUtil on a:/ paths against the host files that Emulator.file maps them to. One test
 * round-trips UTF-8 text. The other copies a folder tree, then renames, lists and deletes inside
 * the copy.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** FileUtil on MicroEmulator's JSR-75 file connections, through RootFileManager. */
public class FileUtilTest {

	/**
	 * Boots the shared device once; later calls return at once.
	 */
	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void utf8TextIsWrittenAndReadBackAtAnAPath() throws Exception {
		// Cyrillic, ё and € take two or three bytes each in UTF-8, so both the reader and the raw
		// host bytes must decode to the same text.
		String text = "Привет, мир!\nline 2 ё€";
		FileUtil.writeUtf8("a:/misc/text.txt", text);

		assertEquals(text, FileUtil.readUtf8("a:/misc/text.txt"));
		assertEquals(text, new String(Files.readAllBytes(Emulator.file("misc/text.txt").toPath()), "UTF-8"));
	}

	@Test
	public void foldersAreCopiedRenamedListedAndDeleted() throws Exception {
		// a:/src/ and its sub folder are not created first; writeBytes makes them, so two.txt can
		// be read back from the copy.
		FileUtil.writeBytes("a:/src/one.txt", new byte[] { 1 });
		FileUtil.writeBytes("a:/src/sub/two.txt", new byte[] { 2, 2 });

		FileUtil.copyTree("a:/src/", "a:/copy/");
		assertArrayEquals(new byte[] { 2, 2 }, FileUtil.readBytes("a:/copy/sub/two.txt"));

		// rename takes only the new name; the file stays in its folder.
		FileUtil.rename("a:/copy/one.txt", "first.txt");
		String[] names = FileUtil.list("a:/copy/");
		Arrays.sort(names);
		// Folders are listed with a trailing slash; sorting makes the check independent of listing
		// order.
		assertArrayEquals(new String[] { "first.txt", "sub/" }, names);
		// first.txt holds one byte, and getDepth is expected to give 1.
		assertEquals(1, FileUtil.getDepth("a:/copy/first.txt"));

		FileUtil.delete("a:/copy/first.txt");
		assertFalse(FileUtil.exists("a:/copy/first.txt"));
		// Deleting in the copy must leave the source tree untouched.
		assertTrue(FileUtil.exists("a:/src/one.txt"));
	}
}
