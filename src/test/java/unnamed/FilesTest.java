/*
 * Runs compiled programs against files, data streams, file: and http: URLs, and reads their
 * results from program.heap by declaration order. The file test chains copy, rename and move on
 * a:/f/. The stream test writes with one set of data methods and reads back through three ways of
 * opening the same file. The HTTP test answers requests from a local JDK HttpServer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Compiled programs on files (group 12), data streams, file: URLs, connections and HTTP. */
public class FilesTest {

	/**
	 * Boots the shared device once; later calls return at once.
	 */
	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void programsWriteCopyRenameListAndDeleteFiles() throws Exception {
		// Slots are text 0, there 1, names 2, size 3, date 4, bytes 5, gone 6, missing 7, folder
		// 8, length 9. "Привет" is 6 two-byte letters, so getDepth and getSize are expected to
		// give 12. The list is taken after one.txt is deleted and before new.txt and five.txt
		// exist, so it holds only four.txt.
		Program p = Emulator.run("files", "program files;\n"
				+ "var String text, boolean there, Object names, int size, long date, Object bytes, boolean gone, String missing,"
				+ " boolean folder, int length;\n"
				+ "void start();\n"
				+ "{\n"
				+ "  File.writeUtf8(\"a:/f/one.txt\", \"Привет\");\n"
				+ "  File.copyTree(\"a:/f/one.txt\", \"a:/f/two.txt\");\n"
				+ "  File.rename(\"a:/f/two.txt\", \"three.txt\");\n"
				+ "  File.move(\"a:/f/three.txt\", \"four.txt\");\n"
				+ "  text = File.readUtf8(\"a:/f/four.txt\");\n"
				+ "  bytes = File.readBytes(\"a:/f/one.txt\");\n"
				+ "  size = File.getDepth(\"a:/f/one.txt\");\n"
				+ "  date = File.getLastModified(\"a:/f/four.txt\");\n"
				+ "  File.delete(\"a:/f/one.txt\");\n"
				+ "  there = File.exists(\"a:/f/four.txt\");\n"
				+ "  gone = File.exists(\"a:/f/one.txt\");\n"
				+ "  names = File.list(\"a:/f/\");\n"
				+ "  try { missing = File.readUtf8(\"a:/f/one.txt\"); } catch { missing = \"caught\"; }\n"
				+ "  File.createFile(\"a:/f/new.txt\"); folder = File.isDirectory(\"a:/f/new.txt\");\n"
				+ "  length = File.getSize(\"a:/f/four.txt\");\n"
				+ "  File.writeUtf8(\"a:/f/five.txt\", \"Пока\"); File.move(\"a:/f/five.txt\", \"a:/g/five.txt\");\n"
				+ "  File.createDirectory(\"a:/f/dir\");\n"
				+ "}\n"
				+ "end\n");

		assertEquals("Привет", p.heap[0]);
		assertEquals(true, ((boolean[]) p.heap[1])[0]);
		assertArrayEquals(new String[] { "four.txt" }, (String[]) p.heap[2]);
		assertEquals(12, ((int[]) p.heap[3])[0]);
		assertEquals(Emulator.file("f/four.txt").lastModified(), ((long[]) p.heap[4])[0]);
		assertArrayEquals("Привет".getBytes("UTF-8"), (byte[]) p.heap[5]);
		assertEquals(false, ((boolean[]) p.heap[6])[0]);
		// Reading the deleted one.txt throws inside the program, and its catch block stores
		// "caught".
		assertEquals("caught", p.heap[7]);
		assertEquals(false, ((boolean[]) p.heap[8])[0]);
		assertEquals(0, Emulator.file("f/new.txt").length());
		assertEquals(12, ((int[]) p.heap[9])[0]);
		assertEquals("Пока", new String(Files.readAllBytes(Emulator.file("g/five.txt").toPath()), "UTF-8"));
		// Moving with a full a:/g/ path puts the file in another folder and removes it from a:/f/.
		assertEquals(false, Emulator.file("f/five.txt").exists());
		assertEquals(true, Emulator.file("f/dir").isDirectory());
	}

	@Test
	public void dataStreamsOpenedByFileUrlsReadBackWhatTheyWrote() throws Exception {
		// writeUtf8 makes the folder and the file that the output stream writes to.
		Program p = Emulator.run("streams", "program streams;\n"
				+ "var int i, String s, long l, boolean b, short sh, char c, byte by, int u, int left, String again, int first;\n"
				+ "void start();\n"
				+ "var OutputStream out, InputStream in, Connection con;\n"
				+ "{\n"
				+ "  File.writeUtf8(\"a:/s/d.bin\", \"\");\n"
				+ "  out = OutputStream.openDataOutputStream(\"file:///a:/s/d.bin\");\n"
				+ "  out.writeInt(-7); out.writeUTF(\"Ёж\"); out.writeLong(5000000000 l); out.writeBoolean(true);\n"
				+ "  out.writeShort(300 s); out.writeChar(1046); out.writeByte(-2); out.write3(200); out.writeChars(\"z\");\n"
				+ "  out.close();\n"
				+ "  in = InputStream.openDataInputStream(\"file:///a:/s/d.bin\");\n"
				+ "  i = in.readInt(); s = in.readUTF(); l = in.readLong(); b = in.readBoolean();\n"
				+ "  sh = in.readShort(); c = in.readChar(); by = in.readByte(); u = in.readUnsignedByte();\n"
				+ "  left = in.available();\n"
				+ "  in.close();\n"
				+ "  con = Connection.open(\"file:///memorycard/s/d.bin\");\n"
				+ "  in = con.openDataInputStream();\n"
				+ "  in.skipBytes(4);\n"
				+ "  again = in.readUTF();\n"
				+ "  in.close(); con.close();\n"
				+ "  in = File.openInput(\"a:/s/d.bin\");\n"
				+ "  first = in.readInt();\n"
				+ "  in.close();\n"
				+ "}\n"
				+ "end\n");

		// The same writes through java.io.DataOutputStream give the exact bytes the program's
		// stream must have left in the file.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeInt(-7); data.writeUTF("Ёж"); data.writeLong(5000000000L); data.writeBoolean(true);
		data.writeShort(300); data.writeChar(1046); data.writeByte(-2); data.write(200); data.writeChars("z");
		assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(Emulator.file("s/d.bin").toPath()));
		assertEquals(-7, ((int[]) p.heap[0])[0]);
		assertEquals("Ёж", p.heap[1]);
		assertEquals(5000000000L, ((long[]) p.heap[2])[0]);
		assertEquals(true, ((boolean[]) p.heap[3])[0]);
		assertEquals(300, ((short[]) p.heap[4])[0]);
		assertEquals('Ж', ((char[]) p.heap[5])[0]);
		assertEquals(-2, ((byte[]) p.heap[6])[0]);
		// The byte written as 200 reads back through readUnsignedByte as 200, not -56.
		assertEquals(200, ((int[]) p.heap[7])[0]);
		assertEquals(2, ((int[]) p.heap[8])[0]);
		assertEquals("Ёж", p.heap[9]);
		assertEquals(-7, ((int[]) p.heap[10])[0]);
	}

	@Test
	public void programsPostToAnHttpServerAndReadItsAnswer() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress when building the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			byte[] posted = new byte[64];
			int n = 0;
			// Reads the body into 64 bytes until read returns -1, or 0 once the buffer is full.
			for (int k; (k = in.read(posted, n, posted.length - n)) > 0;) {
				n += k;
			}
			// The reply echoes method, URI, X-Test header and posted bytes. The POST sends short
			// 258 as bytes 1 and 2, giving "POST /post?q=1 hello [1, 2]".
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("X-Test") + " " + Arrays.toString(Arrays.copyOf(posted, n))).getBytes("UTF-8");
			exchange.getResponseHeaders().add("X-Answer", "42");
			// Status 201 and the exact body length set Content-Length, which the program uses to
			// size its buffer.
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			// Slots are code 0, answer 1, answerInt 2, body 3, plain 4. The plain GET carries no
			// header or body, so the reply is "GET /get null []"; reading only 8 bytes keeps "GET
			// /get".
			Program p = Emulator.run("http", "program http;\n"
					+ "var int code, String answer, int answerInt, String body, String plain;\n"
					+ "void start();\n"
					+ "var HttpConnection http, InputStream in, OutputStream out, Object buf;\n"
					+ "{\n"
					+ "  http = HttpConnection.open(\"" + url + "/post?q=1\");\n"
					+ "  http.setRequestMethod(\"POST\");\n"
					+ "  http.setRequestProperty(\"X-Test\", \"hello\");\n"
					+ "  out = http.openDataOutputStream();\n"
					+ "  out.writeShort(258 s);\n"
					+ "  out.close();\n"
					+ "  code = http.getResponseCode();\n"
					+ "  answer = http.getHeaderField2(\"X-Answer\");\n"
					+ "  answerInt = http.getHeaderFieldInt(\"X-Answer\", -1);\n"
					+ "  in = http.openDataInputStream();\n"
					+ "  buf = byte.newArray(http.getHeaderFieldInt(\"Content-Length\", 0));\n"
					+ "  in.readFully(buf);\n"
					+ "  body = String.new2(buf);\n"
					+ "  in.close(); http.close();\n"
					+ "  in = InputStream.openDataInputStream(\"" + url + "/get\");\n"
					+ "  buf = byte.newArray(8);\n"
					+ "  in.readFully(buf);\n"
					+ "  plain = String.new2(buf);\n"
					+ "  in.close();\n"
					+ "}\n"
					+ "end\n");

			assertEquals(201, ((int[]) p.heap[0])[0]);
			assertEquals("42", p.heap[1]);
			assertEquals(42, ((int[]) p.heap[2])[0]);
			assertEquals("POST /post?q=1 hello [1, 2]", p.heap[3]);
			assertEquals("GET /get", p.heap[4]);
		} finally {
			// Stopping in finally frees the port even when the program or an assertion fails.
			server.stop(0);
		}
	}
}
