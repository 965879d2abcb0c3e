/*
 * Runs a compact bytecode program by recursive descent. execute reads a group byte and an
 * operation byte at pc for each statement, and each operand is itself an encoded expression that a
 * typed reader (readInt, readString, readObject and the per-class readers) decodes by advancing
 * the same pc. Operands are decoded in Java argument order, left to right, so the bytes of every
 * statement must follow that order exactly. State lives in pc, the handler offset, this
 * interpreter's globals and locals, a value slot other code can read, and a Program scope shared
 * with other interpreters. A failure inside a statement jumps to the handler if one is set, and
 * otherwise ends the run.
 */
package unnamed;

import com.siemens.mp.MIDlet;
import com.siemens.mp.game.Light;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.gsm.Call;
import com.siemens.mp.gsm.PhoneBook;
import com.siemens.mp.gsm.SMS;
import com.siemens.mp.lcdui.Image;
import com.siemens.mp.util.zip.ZipEntry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Bytecode interpreter: every instruction and every operand is a pair of
 * bytes (group, operation) followed by the operand's own operands.
 */
public final class Interpreter
{
    /**
     * Shared by every interpreter, so draws made through 16/9 and 16/10 by one script move the
     * sequence that every other script sees.
     */
    private static final Random random = new Random();
    /**
     * Each interpreter has its own calendar, so interpreters on other threads do not change its
     * time. Each date operation first sets its time and then reads or changes a single field.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Instruction bytes with the 8-byte header already removed, so pc, jump targets and the
     * handler offset all count from the first instruction byte. The field is read on every fetch,
     * so replacing it with 10/17 while this interpreter runs changes what the next fetch sees.
     */
    private byte[] code;

    /**
     * Slots reached with a one-byte index by 10/22 and 10/24, or with an int index from any
     * interpreter that holds this one, through 10/11 and 10/10. 0/31 nulls every slot on return,
     * so a result meant to outlive a run belongs in value or in the scope.
     */
    public Object[] globals;
    /**
     * Per-run slots; 10/21 and 10/23 address them with a one-byte index and 7/4 with an int index.
     * 7/6 and 10/8 swap in a resized copy that keeps the shared prefix.
     */
    private Object[] locals;

    /**
     * Offset of the next byte to decode. Every reader advances it past exactly what it consumes,
     * so once a statement has been decoded it points at the first byte of the next one.
     */
    private int pc;
    /**
     * Offset to jump to when a statement fails, or any negative value for none. execute starts it
     * at -1 and 0/27 sets it; it stays set after a jump, so the handler code itself runs under the
     * same handler.
     */
    private int handler;

    /**
     * Result slot. execute clears it at the start of a run, but 0/31 leaves it alone, so a caller
     * can read a callee's result with 10/18 after the call returns; 10/19 writes it from outside.
     */
    private Object value;

    /**
     * Program whose heap, globals and segments the short forms 9/23, 9/24, 9/25, 9/26 and 9/27
     * address directly; 9/19 yields it as an operand and 10/20 reads another interpreter's.
     */
    private Program scope;
    /**
     * Shown in the uncaught-failure alert next to pc. Interpreters built by 10/3 get 0, and the
     * copy constructor leaves it at its default 0.
     */
    private int scriptId;

    /**
     * Makes a blank sibling for 10/0: the code array and scope are shared with the source, not
     * copied, while globals and locals are new arrays of the same lengths holding only nulls.
     * scriptId stays 0 and value null; pc and handler get their start values when execute runs.
     */
    public Interpreter(Interpreter copy)
    {
        code = copy.code;
        globals = new Object[copy.globals.length];
        locals = new Object[copy.locals.length];
        scope = copy.scope;
    }

    /**
     * Takes a whole program image: a big-endian int for the globals count, another for the locals
     * count, then the instruction bytes. For example a 20-byte image with counts 2 and 3 yields
     * two global slots, three local slots and 12 code bytes.
     */
    public Interpreter(byte[] code, Program scope, int scriptId)
    {
        try
        {
            // header: sizes of the globals and locals tables, then the code itself
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(code));
            // A negative count or a short array throws here, and the failure is passed on.
            globals = new Object[input.readInt()];
            locals = new Object[input.readInt()];

            // Every byte after the two counts becomes code, held in a new array sized from the
            // image length.
            this.code = new byte[code.length - 8];
            input.read(this.code);

            input.close();

            this.scope = scope;
            this.scriptId = scriptId;
        }
        catch (Exception e) {
            // Every failure, whatever its kind, reaches the caller as IllegalArgumentException
            // with the cause's text as its message; 10/3 relies on this too.
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Runs from offset 0 until 0/31 returns or a failure finds no handler. Each pass of the loop
     * decodes one statement, whose operands are decoded inside it by the read methods. An unknown
     * group consumes one byte and an unknown operation two, with no operands read, so whatever
     * follows is decoded as a new statement.
     */
    public final void execute()
    {
        // Every call starts afresh: pc, handler and value are reset, while globals and locals keep
        // what the constructor, 0/31 or earlier stores left in them.
        pc = 0;
        handler = -1;
        value = null;

        // The try sits inside the loop so that a caught failure resumes decoding at the handler
        // instead of leaving execute.
        while (true) try
        {
            switch (code[pc++])
            {
            // system and control flow
            case 0:
                switch (code[pc++])
                {
                case 21:
                    // Decoding goes on with the next statement afterwards, since nothing in this
                    // case leaves the loop.
                    MP.instance.destroyApp(false);
                    break;
                case 22:
                    System.gc();
                    break;
                case 24:
                    {
                        // The condition is decoded before the target, so the bytes are the
                        // condition expression followed by the target expression. The target is
                        // decoded even when the jump is not taken, which keeps pc aligned on the
                        // next statement.
                        boolean condition = readBoolean();
                        int target = readInt();

                        // Targets are absolute offsets into code, counted from the first byte
                        // after the header; a target of 0 restarts the program without resetting
                        // handler or value.
                        if (condition) pc = target;
                    }
                    break;
                case 25:
                    {
                        boolean condition = readBoolean();
                        int target = readInt();

                        // Same layout as 0/24, but the jump is taken when the condition is false.
                        if (!condition) pc = target;
                    }
                    break;
                case 26:
                    // Unconditional jump; the target is any int expression, so it can be computed
                    // at run time, for example from a local.
                    pc = readInt();
                    break;
                case 27:
                    // Installs the failure target for the rest of this run. A negative operand
                    // turns handling off, since the catch blocks only jump when handler is 0 or
                    // more.
                    handler = readInt();
                    break;
                case 28:
                    // Operands follow System.arraycopy's order: source, source offset,
                    // destination, destination offset, count. Type mismatches or bad ranges throw
                    // into the handler.
                    System.arraycopy(readObject(), readInt(), readObject(), readInt(), readInt());
                    break;
                case 29:
                    {
                        // The called interpreter may be this same instance (10/5), and execute
                        // resets pc and handler to their start values. Saving them lets the caller
                        // resume after the call, so the operand is read before pc is saved.
                        Interpreter callee = readInterpreter();
                        int savedPc = pc;
                        int savedHandler = handler;

                        callee.execute();

                        pc = savedPc;
                        handler = savedHandler;
                    }
                    break;
                case 31:
                    // Both tables are nulled before returning, so the next execute of this
                    // interpreter, or a caller reading its slots with 10/6 or 10/10, finds only
                    // nulls; value survives.
                    for (int i = 0; i < globals.length; i++) globals[i] = null;
                    for (int i = 0; i < locals.length; i++) locals[i] = null;
                    // This is the normal way out of execute. Running off the end of code instead
                    // throws ArrayIndexOutOfBoundsException, which goes to the handler or the
                    // alert like any other failure.
                    return;
                case 36:
                    Call.start(readString());
                    break;
                case 41:
                    Sound.playTone(readInt(), readInt());
                    break;
                case 42:
                    Light.setLightOn();
                    break;
                case 43:
                    Light.setLightOff();
                    break;
                case 44:
                    Vibrator.startVibrator();
                    break;
                case 45:
                    Vibrator.stopVibrator();
                    break;
                case 46:
                    Vibrator.triggerVibrator(readInt());
                    break;
                case 47:
                    // Writes the text to standard output with no line break added.
                    System.out.print(readString());
                    break;
                case 48:
                    MP.compiler.compile(readString(), readString());
                    break;
                case 49:
                    {
                        // The editor is created and its menu loop runs on this thread, so execute
                        // continues with the next statement only after runMenuLoop returns.
                        TextEditor editor = new TextEditor(readString());
                        editor.runMenuLoop();
                    }
                    break;
                case 50:
                    Dialog.showAlert(readString(), readString(), readString());
                    break;
                }
                break;
            // array stores
            case 1:
                switch (code[pc++])
                {
                // Array stores here and in groups 2 to 7 op 1 take array, index, value in that
                // byte order, since Java evaluates the array and index before the right-hand side.
                // A wrong array type fails the cast and goes to the handler.
                case 1:
                    ((byte[]) readObject())[readInt()] = readByte();
                    break;
                }
                break;
            case 2:
                switch (code[pc++])
                {
                case 1:
                    ((short[]) readObject())[readInt()] = readShort();
                    break;
                }
                break;
            case 3:
                switch (code[pc++])
                {
                case 1:
                    ((int[]) readObject())[readInt()] = readInt();
                    break;
                }
                break;
            case 4:
                switch (code[pc++])
                {
                case 1:
                    ((long[]) readObject())[readInt()] = readLong();
                    break;
                }
                break;
            case 5:
                switch (code[pc++])
                {
                case 1:
                    ((char[]) readObject())[readInt()] = readChar();
                    break;
                }
                break;
            case 6:
                switch (code[pc++])
                {
                case 1:
                    ((boolean[]) readObject())[readInt()] = readBoolean();
                    break;
                }
                break;
            case 7:
                switch (code[pc++])
                {
                case 1:
                    ((Object[]) readObject())[readInt()] = readObject();
                    break;
                case 4:
                    // Stores into this interpreter's locals by an int index; 10/21 is the shorter
                    // form, limited to slots 0..255.
                    locals[readInt()] = readObject();
                    break;
                case 6:
                    {
                        // Replaces locals with a new array of the given size and keeps the shared
                        // prefix: growing 3 slots to 5 adds two null slots, shrinking 5 to 2 drops
                        // slots 2..4. A negative size throws before locals is touched.
                        Object[] resized = new Object[readInt()];
                        System.arraycopy(locals, 0, resized, 0, Math.min(resized.length, locals.length));
                        locals = resized;
                    }
                    break;
                }
                break;
            // program scope
            case 9:
                switch (code[pc++])
                {
                case 8:
                    // Java evaluates the scope, then the index, then the value, so the bytes
                    // appear in that order.
                    readScope().heap[readInt()] = readObject();
                    break;
                case 9:
                    {
                        // The scope is decoded before the size. Same rule as 7/6: the old prefix
                        // is kept and new slots start as null.
                        Program program = readScope();
                        Object[] resized = new Object[readInt()];
                        System.arraycopy(program.heap, 0, resized, 0, Math.min(program.heap.length, resized.length));
                        program.heap = resized;
                    }
                    break;
                case 12:
                    readScope().globals[readInt()] = readObject();
                    break;
                case 13:
                    {
                        Program program = readScope();
                        Object[] resized = new Object[readInt()];
                        System.arraycopy(program.globals, 0, resized, 0, Math.min(program.globals.length, resized.length));
                        program.globals = resized;
                    }
                    break;
                case 18:
                    // Puts an interpreter into the scope's segment table, where 9/17 and 9/27 read
                    // it back.
                    readScope().segments[readInt()] = readInterpreter();
                    break;
                case 23:
                    // Short form: the single byte after the operation is an unsigned index, so
                    // 0xFF means slot 255 and no higher slot is reachable this way.
                    scope.heap[code[pc++] & 0xff] = readObject();
                    break;
                case 24:
                    // Same one-byte unsigned index as 9/23, applied to the current scope's
                    // globals.
                    scope.globals[code[pc++] & 0xff] = readObject();
                    break;
                }
                break;
            // interpreters
            case 10:
                switch (code[pc++])
                {
                case 4:
                    // Runs the operand interpreter to completion on this thread. Unlike 0/29, pc
                    // and handler are not saved around the call; with 10/5 as the operand the
                    // nested run resets them, clears the locals, and decoding resumes wherever
                    // that nested run stopped.
                    readInterpreter().execute();
                    break;
                case 7:
                    // Writes a local of another interpreter; the bytes hold the interpreter first,
                    // then the index, then the value.
                    readInterpreter().locals[readInt()] = readObject();
                    break;
                case 8:
                    {
                        // The interpreter is decoded before the size; the resize follows the 7/6
                        // rule of keeping the old prefix.
                        Interpreter other = readInterpreter();
                        Object[] resized = new Object[readInt()];
                        System.arraycopy(other.locals, 0, resized, 0, Math.min(other.locals.length, resized.length));
                        other.locals = resized;
                    }
                    break;
                case 11:
                    readInterpreter().globals[readInt()] = readObject();
                    break;
                case 12:
                    {
                        Interpreter other = readInterpreter();
                        Object[] resized = new Object[readInt()];
                        System.arraycopy(other.globals, 0, resized, 0, Math.min(other.globals.length, resized.length));
                        other.globals = resized;
                    }
                    break;
                case 17:
                    // Replaces the operand interpreter's code bytes; no header is stripped here,
                    // so the array must hold instructions only. pc is untouched, so if the operand
                    // is this interpreter, decoding continues at the same offset in the new bytes.
                    readInterpreter().code = (byte[]) readObject();
                    break;
                case 19:
                    // Sets the result slot that 10/18 reads; the interpreter operand comes before
                    // the value.
                    readInterpreter().value = readObject();
                    break;
                case 21:
                    // Short forms for this interpreter's own tables: one unsigned index byte,
                    // 0..255.
                    locals[code[pc++] & 0xff] = readObject();
                    break;
                case 22:
                    globals[code[pc++] & 0xff] = readObject();
                    break;
                }
                break;
            // threads
            case 11:
                switch (code[pc++])
                {
                case 8:
                    // Blocks this interpreter until the thread ends; an interrupt arrives as
                    // InterruptedException and goes to the handler.
                    readThread().join();
                    break;
                case 9:
                    // Calls run directly, so the thread's work happens on the interpreting thread
                    // and no new thread starts; 11/12 starts a real thread.
                    readThread().run();
                    break;
                case 10:
                    // Thread.setPriority rejects values outside 1..10 with
                    // IllegalArgumentException, which reaches the handler.
                    readThread().setPriority(readInt());
                    break;
                case 11:
                    // The delay is a long in milliseconds; an interrupt during the sleep goes to
                    // the handler.
                    Thread.sleep(readLong());
                    break;
                case 12:
                    readThread().start();
                    break;
                case 13:
                    // The thread operand is decoded only so its bytes are consumed; yield is
                    // static and affects the thread that runs this interpreter.
                    readThread();
                    CallbackThread.yield();
                    break;
                case 16:
                    // Sets the interpreter a CallbackThread carries; 11/15 in readInterpreter
                    // reads it back.
                    readThread().callback = readInterpreter();
                    break;
                }
                break;
            // file system
            case 12:
                switch (code[pc++])
                {
                case 3:
                    // File statements pass their decoded paths to FileUtil; where two paths are
                    // given, the first decoded is the first argument.
                    FileUtil.move(readString(), readString());
                    break;
                case 4:
                    FileUtil.rename(readString(), readString());
                    break;
                case 5:
                    FileUtil.copyTree(readString(), readString());
                    break;
                case 6:
                    FileUtil.createFile(readString());
                    break;
                case 7:
                    FileUtil.createDirectory(readString());
                    break;
                case 8:
                    FileUtil.delete(readString());
                    break;
                case 9:
                    // Path first, then the flag, for each attribute setter.
                    FileUtil.setReadOnly(readString(), readBoolean());
                    break;
                case 10:
                    FileUtil.setSystem(readString(), readBoolean());
                    break;
                case 11:
                    FileUtil.setHidden(readString(), readBoolean());
                    break;
                case 17:
                    FileUtil.setSize(readString(), readInt());
                    break;
                case 34:
                    FileUtil.writeUtf8(readString(), readString());
                    break;
                case 35:
                    // The second operand must decode to a byte array; any other object fails the
                    // cast.
                    FileUtil.writeBytes(readString(), (byte[]) readObject());
                    break;
                }
                break;
            case 13:
                switch (code[pc++])
                {
                case 7:
                    readConnection().close();
                    break;
                }
                break;
            case 14:
                switch (code[pc++])
                {
                case 5:
                    readInputStream().close();
                    break;
                case 6:
                    // Marks the current position with the given read limit; 14/22 returns there,
                    // and 14/7 tells whether the stream supports marks.
                    readInputStream().mark(readInt());
                    break;
                case 9:
                    // The count of bytes read is dropped, so fewer than the array length may
                    // arrive; 14/14 keeps reading until the array is full or throws EOFException.
                    readInputStream().read((byte[]) readObject());
                    break;
                case 10:
                    // After the stream come the array, the offset into it and the number of bytes.
                    readInputStream().read((byte[]) readObject(), readInt(), readInt());
                    break;
                case 14:
                    readInputStream().readFully((byte[]) readObject());
                    break;
                case 15:
                    readInputStream().readFully((byte[]) readObject(), readInt(), readInt());
                    break;
                case 22:
                    readInputStream().reset();
                    break;
                case 23:
                    // skip takes a long count and skipBytes an int; both report how many bytes
                    // were skipped, and both results are dropped.
                    readInputStream().skip(readLong());
                    break;
                case 24:
                    readInputStream().skipBytes(readInt());
                    break;
                }
                break;
            case 15:
                switch (code[pc++])
                {
                case 4:
                    readOutputStream().close();
                    break;
                case 6:
                    readOutputStream().flush();
                    break;
                case 7:
                    readOutputStream().write((byte[]) readObject());
                    break;
                case 8:
                    readOutputStream().write((byte[]) readObject(), readInt(), readInt());
                    break;
                case 9:
                    // write(int) sends only the low 8 bits: 0x141 writes the byte 0x41.
                    readOutputStream().write(readInt());
                    break;
                case 10:
                    readOutputStream().writeBoolean(readBoolean());
                    break;
                case 11:
                    // writeByte keeps the low 8 bits and writeChar the low 16; writeChars writes
                    // each char as two bytes with no length, while 15/17 writeUTF adds a two-byte
                    // length prefix.
                    readOutputStream().writeByte(readInt());
                    break;
                case 12:
                    readOutputStream().writeChar(readInt());
                    break;
                case 13:
                    readOutputStream().writeChars(readString());
                    break;
                case 14:
                    readOutputStream().writeInt(readInt());
                    break;
                case 15:
                    readOutputStream().writeLong(readLong());
                    break;
                case 16:
                    readOutputStream().writeShort(readShort());
                    break;
                case 17:
                    readOutputStream().writeUTF(readString());
                    break;
                }
                break;
            case 18:
                switch (code[pc++])
                {
                case 5:
                    readHashtable().clear();
                    break;
                case 10:
                    // Key first, then value; Hashtable rejects a null key or value with
                    // NullPointerException, which reaches the handler.
                    readHashtable().put(readObject(), readObject());
                    break;
                case 11:
                    readHashtable().remove(readObject());
                    break;
                }
                break;
            case 19:
                switch (code[pc++])
                {
                case 4:
                    // A cancelled timer cannot schedule again; later 19/5 or 19/6 on it throws
                    // IllegalStateException.
                    readTimer().cancel();
                    break;
                case 5:
                    // Timer first, then task, then the delay in milliseconds; 19/6 adds a repeat
                    // period. A task can be scheduled only once, so a second schedule of the same
                    // task throws IllegalStateException.
                    readTimer().schedule(readTask(), readLong());
                    break;
                case 6:
                    readTimer().schedule(readTask(), readLong(), readLong());
                    break;
                }
                break;
            case 20:
                switch (code[pc++])
                {
                case 4:
                    // Runs the task's work on the interpreting thread, outside any timer.
                    readTask().run();
                    break;
                case 5:
                    readTask().cancel();
                    break;
                case 8:
                    // Sets the task's interpreter, read back by 20/7 in readInterpreter.
                    readTask().callback = readInterpreter();
                    break;
                }
                break;
            case 21:
                switch (code[pc++])
                {
                case 6:
                    readVector().addElement(readObject());
                    break;
                case 9:
                    // copyInto needs an Object array at least as long as the vector, or it throws.
                    readVector().copyInto((Object[]) readObject());
                    break;
                case 11:
                    readVector().ensureCapacity(readInt());
                    break;
                case 15:
                    // Element first, then index, matching Vector's own parameter order; 21/23
                    // setElementAt uses the same order.
                    readVector().insertElementAt(readObject(), readInt());
                    break;
                case 20:
                    readVector().removeAllElements();
                    break;
                case 21:
                    // Removes the first equal element only; whether one was found is dropped.
                    readVector().removeElement(readObject());
                    break;
                case 22:
                    readVector().removeElementAt(readInt());
                    break;
                case 23:
                    readVector().setElementAt(readObject(), readInt());
                    break;
                case 24:
                    // setSize pads with nulls or drops elements from the end.
                    readVector().setSize(readInt());
                    break;
                case 25:
                    readVector().trimToSize();
                    break;
                }
                break;
            case 24:
                switch (code[pc++])
                {
                case 23:
                    // HTTP setters belong to a connection's setup state, before its streams are
                    // opened or its response is read; afterwards HttpConnection refuses them with
                    // an IOException.
                    readHttpConnection().setRequestMethod(readString());
                    break;
                case 24:
                    readHttpConnection().setRequestProperty(readString(), readString());
                    break;
                case 25:
                    readHttpConnection().close();
                    break;
                }
                break;
            case 26:
                switch (code[pc++])
                {
                case 10:
                    readAlert().setImage(readImage());
                    break;
                case 11:
                    readAlert().setString(readString());
                    break;
                case 12:
                    readAlert().setTimeout(readInt());
                    break;
                case 13:
                    readAlert().setType(readAlertType());
                    break;
                }
                break;
            // canvases
            case 28:
                switch (code[pc++])
                {
                case 14:
                    // Each of these calls the named method of the GameCanvas directly on this
                    // thread, with the key code as operand where one is needed.
                    readCanvas().hideNotify();
                    break;
                case 17:
                    readCanvas().keyPressed(readInt());
                    break;
                case 19:
                    readCanvas().keyReleased(readInt());
                    break;
                case 21:
                    readCanvas().keyRepeated(readInt());
                    break;
                case 23:
                    readCanvas().repaint();
                    break;
                case 24:
                    // Region repaint: x, y, width, height in that order.
                    readCanvas().repaint(readInt(), readInt(), readInt(), readInt());
                    break;
                case 25:
                    readCanvas().serviceRepaints();
                    break;
                case 26:
                    // Paints with a Graphics from the operand, for example one drawing into a
                    // mutable image through 38/9.
                    readCanvas().paint(readGraphics());
                    break;
                case 30:
                    // Each setter in this group stores an interpreter in a GameCanvas field, and
                    // the next odd operation in readInterpreter reads the same field: 30 with 31,
                    // 32 with 33, 34 with 35, 36 with 36's neighbour 37, 38 with 39 and 40 with
                    // 41.
                    readCanvas().hideTask = readInterpreter();
                    break;
                case 32:
                    readCanvas().keyPressTask = readInterpreter();
                    break;
                case 34:
                    readCanvas().keyReleaseTask = readInterpreter();
                    break;
                case 36:
                    readCanvas().keyRepeatTask = readInterpreter();
                    break;
                case 38:
                    readCanvas().painter = readInterpreter();
                    break;
                case 40:
                    readCanvas().showTask = readInterpreter();
                    break;
                }
                break;
            case 29:
                switch (code[pc++])
                {
                case 8:
                    readChoiceGroup().delete(readInt());
                    break;
                case 10:
                    // Fills the given boolean array with one flag per element; the count of
                    // selected elements is dropped.
                    readChoiceGroup().getSelectedFlags((boolean[]) readObject());
                    break;
                case 13:
                    // Index, label, then image; the image operand may decode to null for a
                    // text-only element.
                    readChoiceGroup().insert(readInt(), readString(), readImage());
                    break;
                case 15:
                    readChoiceGroup().set(readInt(), readString(), readImage());
                    break;
                case 16:
                    readChoiceGroup().setSelectedFlags((boolean[]) readObject());
                    break;
                case 17:
                    // Index first, then the selected flag.
                    readChoiceGroup().setSelectedIndex(readInt(), readBoolean());
                    break;
                }
                break;
            case 31:
                switch (code[pc++])
                {
                case 6:
                    // The operand is milliseconds since the epoch, wrapped in a Date.
                    readDateField().setDate(new Date(readLong()));
                    break;
                case 7:
                    readDateField().setInputMode(readInt());
                    break;
                }
                break;
            case 32:
                switch (code[pc++])
                {
                case 8:
                    // Shows the alert first and the second displayable once the alert is
                    // dismissed.
                    readDisplay().setCurrent(readAlert(), readDisplayable());
                    break;
                case 9:
                    readDisplay().setCurrent(readDisplayable());
                    break;
                }
                break;
            case 33:
                switch (code[pc++])
                {
                case 4:
                    readDisplayable().addCommand(readCommand());
                    break;
                case 6:
                    readDisplayable().removeCommand(readCommand());
                    break;
                case 7:
                    // The listener comes from readCommandHandler, so 53/3 can build one around an
                    // interpreter in place.
                    readDisplayable().setCommandListener(readCommandHandler());
                    break;
                }
                break;
            case 35:
                switch (code[pc++])
                {
                case 10:
                    // Index first, then the item.
                    readForm().insert(readInt(), readItem());
                    break;
                case 11:
                    readForm().set(readInt(), readItem());
                    break;
                }
                break;
            case 36:
                switch (code[pc++])
                {
                case 7:
                    readGauge().setMaxValue(readInt());
                    break;
                case 8:
                    readGauge().setValue(readInt());
                    break;
                }
                break;
            // graphics
            case 37:
                switch (code[pc++])
                {
                case 4:
                    // clipRect intersects with the current clip and can only shrink it; 37/30
                    // replaces the clip.
                    readGraphics().clipRect(readInt(), readInt(), readInt(), readInt());
                    break;
                case 5:
                    // x, y, width, height, start angle and arc angle, the angles in degrees; 37/14
                    // fills the same shape.
                    readGraphics().drawArc(readInt(), readInt(), readInt(), readInt(), readInt(), readInt());
                    break;
                case 6:
                    readGraphics().drawChar(readChar(), readInt(), readInt(), readInt());
                    break;
                case 7:
                    // Chars, offset, length, x, y, anchor.
                    readGraphics().drawChars((char[]) readObject(), readInt(), readInt(), readInt(), readInt(), readInt());
                    break;
                case 8:
                    // Image, x, y, anchor. Anchors combine the Graphics constants from readInt
                    // 37/-18 to 37/-10 with the bitwise or of readInt 3/26.
                    readGraphics().drawImage(readImage(), readInt(), readInt(), readInt());
                    break;
                case 9:
                    readGraphics().drawLine(readInt(), readInt(), readInt(), readInt());
                    break;
                case 10:
                    readGraphics().drawRect(readInt(), readInt(), readInt(), readInt());
                    break;
                case 11:
                    readGraphics().drawRoundRect(readInt(), readInt(), readInt(), readInt(), readInt(), readInt());
                    break;
                case 12:
                    readGraphics().drawString(readString(), readInt(), readInt(), readInt());
                    break;
                case 13:
                    readGraphics().drawSubstring(readString(), readInt(), readInt(), readInt(), readInt(), readInt());
                    break;
                case 14:
                    readGraphics().fillArc(readInt(), readInt(), readInt(), readInt(), readInt(), readInt());
                    break;
                case 15:
                    readGraphics().fillRect(readInt(), readInt(), readInt(), readInt());
                    break;
                case 16:
                    readGraphics().fillRoundRect(readInt(), readInt(), readInt(), readInt(), readInt(), readInt());
                    break;
                case 30:
                    readGraphics().setClip(readInt(), readInt(), readInt(), readInt());
                    break;
                case 31:
                    // One packed 0xRRGGBB int; 37/32 takes red, green and blue separately, each
                    // 0..255.
                    readGraphics().setColor(readInt());
                    break;
                case 32:
                    readGraphics().setColor(readInt(), readInt(), readInt());
                    break;
                case 33:
                    readGraphics().setFont(readFont());
                    break;
                case 34:
                    readGraphics().setGrayScale(readInt());
                    break;
                case 35:
                    // SOLID or DOTTED, from readInt 37/-12 or 37/-16.
                    readGraphics().setStrokeStyle(readInt());
                    break;
                case 36:
                    // translate adds to the current origin rather than replacing it.
                    readGraphics().translate(readInt(), readInt());
                    break;
                }
                break;
            case 38:
                switch (code[pc++])
                {
                case 14:
                    // Siemens Image helpers: the image operand comes first in both.
                    Image.setPixelColor(readImage(), readInt(), readInt(), readInt());
                    break;
                case 15:
                    Image.writeBmpToFile(readImage(), readString());
                    break;
                }
                break;
            case 39:
                switch (code[pc++])
                {
                case 7:
                    readImageItem().setAltText(readString());
                    break;
                case 8:
                    readImageItem().setImage(readImage());
                    break;
                case 9:
                    readImageItem().setLayout(readInt());
                    break;
                }
                break;
            case 40:
                switch (code[pc++])
                {
                case 5:
                    readItem().setLabel(readString());
                    break;
                }
                break;
            case 41:
                switch (code[pc++])
                {
                case 6:
                    readList().delete(readInt());
                    break;
                case 11:
                    readList().insert(readInt(), readString(), readImage());
                    break;
                case 13:
                    readList().set(readInt(), readString(), readImage());
                    break;
                case 14:
                    readList().setSelectedFlags((boolean[]) readObject());
                    break;
                case 15:
                    readList().setSelectedIndex(readInt(), readBoolean());
                    break;
                }
                break;
            case 42:
                switch (code[pc++])
                {
                case 6:
                    // A new Ticker is built on each call, so calling again replaces the ticker
                    // rather than editing its text.
                    readScreen().setTicker(new Ticker(readString()));
                    break;
                case 7:
                    readScreen().setTitle(readString());
                    break;
                }
                break;
            case 43:
                switch (code[pc++])
                {
                case 5:
                    readStringItem().setText(readString());
                    break;
                }
                break;
            case 44:
                switch (code[pc++])
                {
                case 4:
                    // delete takes an offset and a length.
                    readTextBox().delete(readInt(), readInt());
                    break;
                case 10:
                    // Chars, offset, length, then the insert position.
                    readTextBox().insert((char[]) readObject(), readInt(), readInt(), readInt());
                    break;
                case 11:
                    readTextBox().insert(readString(), readInt());
                    break;
                case 12:
                    // Chars, offset, length; text that breaks the box's constraints is rejected
                    // with IllegalArgumentException.
                    readTextBox().setChars((char[]) readObject(), readInt(), readInt());
                    break;
                case 13:
                    readTextBox().setConstraints(readInt());
                    break;
                case 15:
                    readTextBox().setString(readString());
                    break;
                }
                break;
            case 45:
                switch (code[pc++])
                {
                case 4:
                    readTextField().delete(readInt(), readInt());
                    break;
                case 10:
                    readTextField().insert((char[]) readObject(), readInt(), readInt(), readInt());
                    break;
                case 11:
                    readTextField().insert(readString(), readInt());
                    break;
                case 12:
                    readTextField().setChars((char[]) readObject(), readInt(), readInt());
                    break;
                case 13:
                    readTextField().setConstraints(readInt());
                    break;
                case 15:
                    readTextField().setString(readString());
                    break;
                }
                break;
            // game API
            case 48:
                switch (code[pc++])
                {
                case 11:
                    // move shifts the layer relative to where it is; 48/14 places it absolutely.
                    readLayer().move(readInt(), readInt());
                    break;
                case 14:
                    readLayer().setPosition(readInt(), readInt());
                    break;
                case 15:
                    readLayer().setVisible(readBoolean());
                    break;
                }
                break;
            case 49:
                switch (code[pc++])
                {
                case 4:
                    // append adds the layer at the end of the stack, furthest from the viewer;
                    // 49/7 inserts at an index, where 0 is nearest.
                    readLayerManager().append(readLayer());
                    break;
                case 7:
                    readLayerManager().insert(readLayer(), readInt());
                    break;
                case 8:
                    // Graphics, then the x and y at which the view window is drawn.
                    readLayerManager().paint(readGraphics(), readInt(), readInt());
                    break;
                case 9:
                    readLayerManager().remove(readLayer());
                    break;
                case 10:
                    // x, y, width and height of the view window in layer coordinates.
                    readLayerManager().setViewWindow(readInt(), readInt(), readInt(), readInt());
                    break;
                }
                break;
            case 50:
                switch (code[pc++])
                {
                case 11:
                    readSprite().nextFrame();
                    break;
                case 12:
                    readSprite().paint(readGraphics());
                    break;
                case 13:
                    readSprite().prevFrame();
                    break;
                case 14:
                    // x, y, width and height of the collision rectangle in frame coordinates.
                    readSprite().defineCollisionRectangle(readInt(), readInt(), readInt(), readInt());
                    break;
                case 15:
                    readSprite().setFrame(readInt());
                    break;
                case 16:
                    // An int array of frame indices; the sequence then starts at its first entry.
                    readSprite().setFrameSequence((int[]) readObject());
                    break;
                case 17:
                    // Image, frame width, frame height.
                    readSprite().setImage(readImage(), readInt(), readInt());
                    break;
                }
                break;
            case 51:
                switch (code[pc++])
                {
                case 5:
                    // Column, row, column count, row count, then the tile index to fill with.
                    readTiledLayer().fillCells(readInt(), readInt(), readInt(), readInt(), readInt());
                    break;
                case 12:
                    readTiledLayer().paint(readGraphics());
                    break;
                case 13:
                    // Animated tile index, which is negative, then the static tile it shows.
                    readTiledLayer().setAnimatedTile(readInt(), readInt());
                    break;
                case 14:
                    // Column, row, tile index.
                    readTiledLayer().setCell(readInt(), readInt(), readInt());
                    break;
                case 15:
                    // Image, tile width, tile height.
                    readTiledLayer().setStaticTileSet(readImage(), readInt(), readInt());
                    break;
                }
                break;
            case 52:
                switch (code[pc++])
                {
                case 4:
                    // Array, offset, length; 52/7 feeds a single int value.
                    readCrc32().update((byte[]) readObject(), readInt(), readInt());
                    break;
                case 6:
                    readCrc32().reset();
                    break;
                case 7:
                    readCrc32().update(readInt());
                    break;
                }
                break;
            case 53:
                switch (code[pc++])
                {
                case 4:
                    // Hands a command to the handler as if it had been chosen: command first, then
                    // the displayable.
                    readCommandHandler().commandAction(readCommand(), readDisplayable());
                    break;
                case 6:
                    // Sets the handler's interpreter; 53/5 in readInterpreter reads it back.
                    readCommandHandler().menu = readInterpreter();
                    break;
                }
                break;
            // media
            case 55:
                switch (code[pc++])
                {
                case 7:
                    // Note, duration in milliseconds and volume 0..100, in that order.
                    Manager.playTone(readInt(), readInt(), readInt());
                    break;
                case 8:
                    readPlayer().close();
                    break;
                case 9:
                    readPlayer().deallocate();
                    break;
                case 14:
                    readPlayer().prefetch();
                    break;
                case 15:
                    readPlayer().realize();
                    break;
                case 16:
                    readPlayer().setLoopCount(readInt());
                    break;
                case 17:
                    readPlayer().setMediaTime(readLong());
                    break;
                case 18:
                    readPlayer().start();
                    break;
                case 19:
                    readPlayer().stop();
                    break;
                // The control is looked up by name on each use; a player without one yields null,
                // and the call then throws NullPointerException into the handler.
                case 20:
                    ((VolumeControl) readPlayer().getControl("VolumeControl")).setLevel(readInt());
                    break;
                case 22:
                    ((VolumeControl) readPlayer().getControl("VolumeControl")).setMute(readBoolean());
                    break;
                }
                break;
            }

            // Skips the catch blocks; the loop ends only through 0/31 or a failure with no
            // handler.
            continue;
        }
        catch (Exception exc)
        {
            // Control either jumps to the handler or, with none, an alert reports pc and scriptId.
            // The pc shown is where decoding stopped, which may lie past the start of the failing
            // statement.
            System.out.print(exc);
            if (handler >= 0) pc = handler;
            else
            {
                Dialog.showAlert("Исключение!",
                        "Неперехваченое исключение по адресу: " + Integer.toString(pc) + " [" +
                        Integer.toString(scriptId) + "]: exxception " + exc.getClass().getName() + ": " + exc.getMessage() + ". Функция завершает работу.",
                        "Ок");
                // Leaves the loop, so execute returns with globals and locals as they were at the
                // failure rather than cleared.
                break;
            }
        }
        catch (Error err)
        {
            // Errors, such as running out of memory or a stack overflow from deeply nested
            // operands, get the same handling, but nothing is printed.
            if (handler >= 0) pc = handler;
            else
            {
                Dialog.showAlert("Ошибка!",
                        "Неперехваченая ошибка по адресу: " + Integer.toString(pc) + " [" +
                        Integer.toString(scriptId) + "]: errrorr " + err.getClass().getName() + ": " + err.getMessage() + ". Функция завершает работу.",
                        "Ок");
                // Same exit as for an unhandled exception.
                break;
            }
        }
    }

    /**
     * Decodes a byte expression. Group 1 holds the byte forms, group 2 takes a half of a short and
     * group 14 reads from a stream. An unknown group yields 0 after consuming one byte and an
     * unknown operation 0 after two, with no operands read; the other typed readers follow the
     * same pattern.
     */
    @SuppressWarnings("all")
    private byte readByte() throws Exception
    {
        switch (code[pc++])
        {
        case 1:
            switch (code[pc++])
            {
            case 0:
                // Literal: the next code byte, taken signed.
                return code[pc++];
            case 2:
                return ((byte[]) readObject())[readInt()];
            case 4:
                // Narrowing keeps the low 8 bits: an int 300 becomes 44, and 200 becomes -56.
                return (byte) readShort();
            case 5:
                return (byte) readInt();
            case 6:
                return (byte) readLong();
            case 7:
                return (byte) readChar();
            case 8:
                // Parses decimal text; text outside -128..127 throws NumberFormatException into
                // the handler.
                return Byte.parseByte(readString());
            case 10:
                // Element 0 of a byte array: a one-element array made by readObject 1/9 acts as a
                // mutable byte cell, written with the 1/1 store at index 0.
                return ((byte[]) readObject())[0];
            }
            return 0;
        case 2:
            switch (code[pc++])
            {
            case 9:
                // High half of a short: 0x1234 gives 0x12. The shift keeps the sign, so 0xFF80
                // gives 0xFF.
                return (byte) (readShort() >> 8);
            case 10:
                // Low half: 0x1234 gives 0x34.
                return (byte) readShort();
            }
            return 0;
        case 14:
            switch (code[pc++])
            {
            case 12:
                // Reads one signed byte; end of stream throws EOFException.
                return readInputStream().readByte();
            }
            return 0;
        }

        return 0;
    }

    /**
     * Decodes a short expression, with the same zero result for unknown forms as readByte.
     */
    @SuppressWarnings("all")
    private short readShort() throws Exception
    {
        switch (code[pc++])
        {
        case 2:
            switch (code[pc++])
            {
            case 0:
                // Big-endian two-byte literal: 0x80 0x01 gives 0x8001, which is -32767 as a short.
                return (short) (((code[pc++] & 0xff) << 8) + (code[pc++] & 0xff));
            case 2:
                return ((short[]) readObject())[readInt()];
            case 4:
                return (short) readByte();
            case 5:
                return (short) readInt();
            case 6:
                return (short) readLong();
            case 7:
                return (short) readChar();
            case 8:
                // Text outside -32768..32767 throws NumberFormatException.
                return Short.parseShort(readString());
            case 11:
                // The first byte read becomes the high half. For example, 0x12 then 0x34 gives
                // 0x1234; the low half is taken unsigned, so 0x12 then 0x80 gives 0x1280.
                return (short) ((readByte() << 8) + (readByte() & 255));
            case 13:
                // Element 0 of a short cell made by readObject 2/9.
                return ((short[]) readObject())[0];
            }
            return 0;
        case 3:
            switch (code[pc++])
            {
            case 22:
                // High 16 bits of an int: 0x12345678 gives 0x1234, while 3/23 gives the low
                // 0x5678.
                return (short) (readInt() >> 16);
            case 23:
                return (short) readInt();
            }
            return 0;
        case 14:
            switch (code[pc++])
            {
            case 18:
                return readInputStream().readShort();
            }
            return 0;
        }

        return 0;
    }

    /**
     * Decodes an int expression: literals, conversions, arithmetic, array lengths, library queries
     * and constants. For binary operators the left operand's bytes come first, because Java
     * evaluates the left call first. Negative operation bytes select array lengths (-1, the byte
     * 0xFF) or library constants, which need no operands.
     */
    @SuppressWarnings("all")
    private int readInt() throws Exception
    {
        switch (code[pc++])
        {
        case 0:
            switch (code[pc++])
            {
            case 38:
                // SMS.send with a number string and either a byte array or a text; its int result
                // is passed on.
                return SMS.send(readString(), (byte[]) readObject());
            case 39:
                return SMS.send(readString(), readString());
            }
            break;
        // array lengths
        case 1:
            switch (code[pc++])
            {
            case -1:
                // Length of a byte array; the other array groups use the same -1 operation for
                // their lengths.
                return ((byte[]) readObject()).length;
            }
            break;
        case 2:
            switch (code[pc++])
            {
            case -1:
                return ((short[]) readObject()).length;
            }
            break;
        case 3:
            switch (code[pc++])
            {
            case -1:
                return ((int[]) readObject()).length;
            case 0:
                // Big-endian four-byte literal: 00 00 01 02 gives 258, and a first byte of 0x80 or
                // more gives a negative int.
                return ((code[pc++] & 0xff) << 24) + ((code[pc++] & 0xff) << 16) + ((code[pc++] & 0xff) << 8)
                        + (code[pc++] & 0xff);
            case 2:
                return ((int[]) readObject())[readInt()];
            case 4:
                return readByte();
            case 5:
                return readShort();
            case 6:
                return (int) readLong();
            case 7:
                return readChar();
            case 8:
                return Integer.parseInt(readString());
            case 9:
                // Arithmetic wraps on overflow: 0x7FFFFFFF plus 1 gives 0x80000000.
                return readInt() + readInt();
            case 10:
                return readInt() - readInt();
            case 11:
                return readInt() * readInt();
            case 12:
                // Division truncates toward zero, so -7 / 2 gives -3, and a zero divisor throws
                // ArithmeticException into the handler; % takes the sign of the left operand.
                return readInt() / readInt();
            case 13:
                return readInt() % readInt();
            case 14:
                // Only the low five bits of a shift count are used, so a shift by 33 acts as a
                // shift by 1; 3/15 is the signed right shift.
                return readInt() << readInt();
            case 15:
                return readInt() >> readInt();
            case 24:
                // Joins two shorts: the first shifted into the high half, the second added as a
                // signed value. 1 and 2 give 0x00010002; 1 and -1 give 0xFFFF.
                return (readShort() << 16) + readShort();
            case 25:
                return readInt() & readInt();
            case 26:
                return readInt() | readInt();
            case 27:
                // Text, then radix: "ff" with 16 gives 255.
                return Integer.parseInt(readString(), readInt());
            case 30:
                // Element 0 of an int cell made by readObject 3/29.
                return ((int[]) readObject())[0];
            }
            break;
        case 4:
            switch (code[pc++])
            {
            case -1:
                return ((long[]) readObject()).length;
            case 22:
                // High 32 bits of a long, while 4/23 keeps the low 32.
                return (int) (readLong() >> 32);
            case 23:
                return (int) readLong();
            }
            break;
        case 5:
            switch (code[pc++])
            {
            case -1:
                return ((char[]) readObject()).length;
            }
            break;
        case 6:
            switch (code[pc++])
            {
            case -1:
                return ((boolean[]) readObject()).length;
            }
            break;
        case 7:
            switch (code[pc++])
            {
            case -1:
                return ((Object[]) readObject()).length;
            }
            break;
        // strings
        case 8:
            switch (code[pc++])
            {
            case 13:
                // Negative, zero or positive according to char order of the two texts.
                return readString().compareTo(readString());
            case 19:
                // An int here is a char code to look for; -1 when it is absent.
                return readString().indexOf(readInt());
            case 20:
                return readString().indexOf(readInt(), readInt());
            case 21:
                return readString().indexOf(readString());
            case 22:
                return readString().indexOf(readString(), readInt());
            case 23:
                return readString().lastIndexOf(readInt());
            case 24:
                return readString().lastIndexOf(readInt(), readInt());
            case 25:
                return readString().length();
            }
            break;
        case 9:
            switch (code[pc++])
            {
            case 10:
                // Sizes of the scope's tables, for example to check a slot before a 9/8 store or
                // to size a 9/9 resize.
                return readScope().heap.length;
            case 14:
                return readScope().globals.length;
            case 21:
                return readScope().segments.length;
            }
            break;
        case 10:
            switch (code[pc++])
            {
            case 9:
                return readInterpreter().locals.length;
            case 13:
                return readInterpreter().globals.length;
            }
            break;
        case 11:
            switch (code[pc++])
            {
            case 4:
                return Thread.activeCount();
            case 6:
                return readThread().getPriority();
            }
            break;
        case 12:
            switch (code[pc++])
            {
            case 19:
                return FileUtil.getFreeSpace(readString());
            case 20:
                return FileUtil.getUsedSpace(readString());
            case 21:
                return FileUtil.getSize(readString());
            case 24:
                return FileUtil.getDepth(readString());
            }
            break;
        case 14:
            switch (code[pc++])
            {
            case 4:
                return readInputStream().available();
            case 8:
                // Returns the next byte as 0..255, or -1 at end of stream, while 14/19 throws
                // EOFException at the end instead.
                return readInputStream().read();
            case 16:
                return readInputStream().readInt();
            case 19:
                return readInputStream().readUnsignedByte();
            case 20:
                return readInputStream().readUnsignedShort();
            }
            break;
        // math
        case 16:
            switch (code[pc++])
            {
            case 3:
                return Math.abs(readInt());
            case 5:
                return Math.min(readInt(), readInt());
            case 7:
                return Math.max(readInt(), readInt());
            case 9:
                // The random int is made non-negative and then reduced modulo the operand, so for
                // n = 6 the result lies in 0..5; a zero operand throws ArithmeticException.
                return Math.abs(random.nextInt()) % readInt();
            }
            break;
        // calendar fields of a timestamp
        case 17:
            switch (code[pc++])
            {
            case 3:
                // Each field read first sets the calendar from the millisecond operand. MONTH
                // counts from 0 for January, DAY_OF_WEEK from 1 for Sunday, and HOUR_OF_DAY runs
                // 0..23.
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.YEAR);
            case 4:
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.MONTH);
            case 5:
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.DATE);
            case 6:
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.DAY_OF_WEEK);
            case 7:
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.HOUR_OF_DAY);
            case 8:
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.MINUTE);
            case 9:
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.SECOND);
            case 10:
                calendar.setTime(new Date(readLong()));
                return calendar.get(Calendar.MILLISECOND);
            }
            break;
        case 18:
            switch (code[pc++])
            {
            case 12:
                return readHashtable().size();
            }
            break;
        case 21:
            switch (code[pc++])
            {
            case 7:
                // indexOf and lastIndexOf give -1 when the element is absent; the forms with an
                // int start the search at that index.
                return readVector().capacity();
            case 13:
                return readVector().indexOf(readObject());
            case 14:
                return readVector().indexOf(readObject(), readInt());
            case 18:
                return readVector().lastIndexOf(readObject());
            case 19:
                return readVector().lastIndexOf(readObject(), readInt());
            case 25:
                return readVector().size();
            }
            break;
        case 24:
            switch (code[pc++])
            {
            case 10:
                // Header name, then the default returned when the header is missing or not a
                // number.
                return readHttpConnection().getHeaderFieldInt(readString(), readInt());
            case 14:
                return readHttpConnection().getPort();
            case 20:
                return readHttpConnection().getResponseCode();
            }
            break;
        case 26:
            switch (code[pc++])
            {
            case 5:
                return readAlert().getDefaultTimeout();
            case 8:
                return readAlert().getTimeout();
            }
            break;
        // canvas key and game action constants
        case 28:
            switch (code[pc++])
            {
            case -30:
                // Key code and game action constants, selected by negative operation bytes and
                // needing no operand.
                return Canvas.DOWN;
            case -29:
                return Canvas.UP;
            case -28:
                return Canvas.LEFT;
            case -27:
                return Canvas.RIGHT;
            case -26:
                return Canvas.FIRE;
            case -25:
                return Canvas.GAME_A;
            case -24:
                return Canvas.GAME_B;
            case -23:
                return Canvas.GAME_C;
            case -22:
                return Canvas.GAME_D;
            case -21:
                return Canvas.KEY_NUM0;
            case -20:
                return Canvas.KEY_NUM1;
            case -19:
                return Canvas.KEY_NUM2;
            case -18:
                return Canvas.KEY_NUM3;
            case -17:
                return Canvas.KEY_NUM4;
            case -16:
                return Canvas.KEY_NUM5;
            case -15:
                return Canvas.KEY_NUM6;
            case -14:
                return Canvas.KEY_NUM7;
            case -13:
                return Canvas.KEY_NUM8;
            case -12:
                return Canvas.KEY_NUM9;
            case -11:
                return Canvas.KEY_POUND;
            case -10:
                return Canvas.KEY_STAR;
            case 6:
                // getGameAction maps a key code to an action such as Canvas.FIRE, and 28/8 maps an
                // action back to a key code.
                return readCanvas().getGameAction(readInt());
            case 7:
                return readCanvas().getHeight();
            case 8:
                return readCanvas().getKeyCode(readInt());
            case 10:
                return readCanvas().getWidth();
            }
            break;
        case 29:
            switch (code[pc++])
            {
            // ChoiceGroup type constants: EXCLUSIVE 1, POPUP 4, MULTIPLE 2.
            case -12:
                return ChoiceGroup.EXCLUSIVE;
            case -11:
                return ChoiceGroup.POPUP;
            case -10:
                return ChoiceGroup.MULTIPLE;
            case 7:
                // append returns the new element's index.
                return readChoiceGroup().append(readString(), readImage());
            case 11:
                return readChoiceGroup().getSelectedIndex();
            case 18:
                return readChoiceGroup().size();
            }
            break;
        case 30:
            switch (code[pc++])
            {
            case 4:
                return readCommand().getCommandType();
            case 6:
                return readCommand().getPriority();
            }
            break;
        case 31:
            switch (code[pc++])
            {
            case 5:
                return readDateField().getInputMode();
            }
            break;
        case 32:
            switch (code[pc++])
            {
            case 7:
                return readDisplay().numColors();
            }
            break;
        // fonts
        case 34:
            switch (code[pc++])
            {
            case -19:
                return Font.FACE_MONOSPACE;
            case -18:
                return Font.FACE_PROPORTIONAL;
            case -17:
                return Font.FACE_SYSTEM;
            case -16:
                return Font.SIZE_LARGE;
            case -15:
                return Font.SIZE_MEDIUM;
            case -14:
                return Font.SIZE_SMALL;
            case -13:
                return Font.STYLE_BOLD;
            case -12:
                return Font.STYLE_ITALIC;
            case -11:
                return Font.STYLE_PLAIN;
            case -10:
                return Font.STYLE_UNDERLINED;
            case 4:
                // charsWidth takes chars, offset and length; 34/17 takes text, offset and length.
                return readFont().charsWidth((char[]) readObject(), readInt(), readInt());
            case 5:
                return readFont().charWidth(readChar());
            case 6:
                return readFont().getBaselinePosition();
            case 8:
                return readFont().getFace();
            case 9:
                return readFont().getHeight();
            case 10:
                return readFont().getSize();
            case 11:
                return readFont().getStyle();
            case 16:
                return readFont().stringWidth(readString());
            case 17:
                return readFont().substringWidth(readString(), readInt(), readInt());
            }
            break;
        case 35:
            switch (code[pc++])
            {
            case 5:
                // Each append returns the index the new item got.
                return readForm().append(readImage());
            case 6:
                return readForm().append(readItem());
            case 7:
                return readForm().append(readString());
            case 8:
                // The form is decoded twice, once for delete with its index and again for size, so
                // the bytes hold the form expression twice. With a stored form (35/2) both times,
                // size reports the form just shortened.
                readForm().delete(readInt());
                return readForm().size();
            case 12:
                return readForm().size();
            }
            break;
        case 36:
            switch (code[pc++])
            {
            case 4:
                return readGauge().getMaxValue();
            case 5:
                return readGauge().getValue();
            }
            break;
        // graphics
        case 37:
            switch (code[pc++])
            {
            case -18:
                // Anchor and stroke constants for the drawing statements of group 37.
                return Graphics.BASELINE;
            case -17:
                return Graphics.BOTTOM;
            case -16:
                return Graphics.DOTTED;
            case -15:
                return Graphics.HCENTER;
            case -14:
                return Graphics.LEFT;
            case -13:
                return Graphics.RIGHT;
            case -12:
                return Graphics.SOLID;
            case -11:
                return Graphics.TOP;
            case -10:
                return Graphics.VCENTER;
            case 17:
                return readGraphics().getBlueComponent();
            case 18:
                return readGraphics().getClipHeight();
            case 19:
                return readGraphics().getClipWidth();
            case 20:
                return readGraphics().getClipX();
            case 21:
                return readGraphics().getClipY();
            case 22:
                return readGraphics().getColor();
            case 24:
                return readGraphics().getGrayScale();
            case 25:
                return readGraphics().getGreenComponent();
            case 26:
                return readGraphics().getRedComponent();
            case 27:
                return readGraphics().getStrokeStyle();
            case 28:
                return readGraphics().getTranslateX();
            case 29:
                return readGraphics().getTranslateY();
            }
            break;
        case 38:
            switch (code[pc++])
            {
            case 10:
                return readImage().getHeight();
            case 11:
                return readImage().getWidth();
            case 13:
                // Siemens pixel read with image, x, y.
                return Image.getPixelColor(readImage(), readInt(), readInt());
            }
            break;
        case 39:
            switch (code[pc++])
            {
            case -15:
                return ImageItem.LAYOUT_CENTER;
            case -14:
                return ImageItem.LAYOUT_DEFAULT;
            case -13:
                return ImageItem.LAYOUT_LEFT;
            case -12:
                return ImageItem.LAYOUT_NEWLINE_AFTER;
            case -11:
                return ImageItem.LAYOUT_NEWLINE_BEFORE;
            case -10:
                return ImageItem.LAYOUT_RIGHT;
            case 6:
                return readImageItem().getLayout();
            }
            break;
        case 41:
            switch (code[pc++])
            {
            case -13:
                return List.EXCLUSIVE;
            case -12:
                return List.IMPLICIT;
            case -11:
                return List.MULTIPLE;
            case 5:
                return readList().append(readString(), readImage());
            case 8:
                // Fills the array with selection flags and returns how many elements are selected.
                return readList().getSelectedFlags((boolean[]) readObject());
            case 9:
                return readList().getSelectedIndex();
            case 16:
                return readList().size();
            }
            break;
        case 44:
            switch (code[pc++])
            {
            case -16:
                // TextField constraint constants; group 45 repeats the same values, since TextBox
                // uses TextField's.
                return TextField.ANY;
            case -15:
                return TextField.CONSTRAINT_MASK;
            case -14:
                return TextField.EMAILADDR;
            case -13:
                return TextField.NUMERIC;
            case -12:
                return TextField.PASSWORD;
            case -11:
                return TextField.PHONENUMBER;
            case -10:
                return TextField.URL;
            case 5:
                return readTextBox().getCaretPosition();
            case 6:
                return readTextBox().getChars((char[]) readObject());
            case 7:
                return readTextBox().getConstraints();
            case 8:
                return readTextBox().getMaxSize();
            case 14:
                // setMaxSize returns the size actually applied, which may be smaller than
                // requested.
                return readTextBox().setMaxSize(readInt());
            case 16:
                return readTextBox().size();
            }
            break;
        case 45:
            switch (code[pc++])
            {
            case -16:
                return TextField.ANY;
            case -15:
                return TextField.CONSTRAINT_MASK;
            case -14:
                return TextField.EMAILADDR;
            case -13:
                return TextField.NUMERIC;
            case -12:
                return TextField.PASSWORD;
            case -11:
                return TextField.PHONENUMBER;
            case -10:
                return TextField.URL;
            case 5:
                return readTextField().getCaretPosition();
            case 6:
                return readTextField().getChars((char[]) readObject());
            case 7:
                return readTextField().getConstraints();
            case 8:
                return readTextField().getMaxSize();
            case 14:
                return readTextField().setMaxSize(readInt());
            case 16:
                return readTextField().size();
            }
            break;
        case 47:
            switch (code[pc++])
            {
            case 4:
                // Zip entry sizes are longs and are narrowed to int here.
                return (int) readZipEntry().getSize();
            case 6:
                return (int) readZipEntry().getCompressedSize();
            }
            break;
        case 48:
            switch (code[pc++])
            {
            case 5:
                return readLayer().getHeight();
            case 7:
                return readLayer().getWidth();
            case 8:
                return readLayer().getX();
            case 9:
                return readLayer().getY();
            }
            break;
        case 49:
            switch (code[pc++])
            {
            case 6:
                return readLayerManager().getSize();
            }
            break;
        case 50:
            switch (code[pc++])
            {
            case 8:
                return readSprite().getFrame();
            case 9:
                return readSprite().getFrameSequenceLength();
            case 10:
                return readSprite().getRawFrameCount();
            }
            break;
        case 51:
            switch (code[pc++])
            {
            case 4:
                // createAnimatedTile returns the new tile's index, which is negative: -1 for the
                // first, -2 for the second.
                return readTiledLayer().createAnimatedTile(readInt());
            case 6:
                return readTiledLayer().getAnimatedTile(readInt());
            case 7:
                return readTiledLayer().getCell(readInt(), readInt());
            case 8:
                return readTiledLayer().getCellHeight();
            case 9:
                return readTiledLayer().getCellWidth();
            case 10:
                return readTiledLayer().getColumns();
            case 11:
                return readTiledLayer().getRows();
            }
            break;
        case 52:
            switch (code[pc++])
            {
            case 5:
                // The checksum's long value is narrowed to int, keeping its low 32 bits.
                return (int) readCrc32().getValue();
            }
            break;
        // players
        case 55:
            switch (code[pc++])
            {
            case -15:
                // Player state constants; TIME_UNKNOWN is the long -1 and stays -1 as an int.
                return Player.CLOSED;
            case -14:
                return Player.PREFETCHED;
            case -13:
                return Player.REALIZED;
            case -12:
                return Player.STARTED;
            case -11:
                return (int) Player.TIME_UNKNOWN;
            case -10:
                return Player.UNREALIZED;
            case 13:
                return readPlayer().getState();
            case 21:
                return ((VolumeControl) readPlayer().getControl("VolumeControl")).getLevel();
            }
            break;
        }

        return 0;
    }

    /**
     * Decodes a long expression, with the same operand order and zero result for unknown forms as
     * readInt.
     */
    @SuppressWarnings("all")
    private long readLong() throws Exception
    {
        switch (code[pc++])
        {
        case 0:
            switch (code[pc++])
            {
            case 20:
                // Milliseconds since the epoch, as used by the calendar forms of group 17.
                return System.currentTimeMillis();
            case 33:
                return Runtime.getRuntime().freeMemory();
            case 34:
                return Runtime.getRuntime().totalMemory();
            }
            break;
        case 4:
            switch (code[pc++])
            {
            case 0:
                // Big-endian eight-byte literal: seven zero bytes then 0x01 give 1, and 00 00 00
                // 00 00 00 01 00 gives 256.
                return (code[pc++] & 0xffL) << 56 | (code[pc++] & 0xffL) << 48 | (code[pc++] & 0xffL) << 40
                        | (code[pc++] & 0xffL) << 32 | (code[pc++] & 0xffL) << 24 | (code[pc++] & 0xffL) << 16
                        | ((code[pc++] & 0xffL) << 8) + (code[pc++] & 0xffL);
            case 2:
                return ((long[]) readObject())[readInt()];
            case 4:
                return readByte();
            case 5:
                return readShort();
            case 6:
                return readInt();
            case 7:
                return readChar();
            case 8:
                return Long.parseLong(readString());
            case 9:
                return readLong() + readLong();
            case 10:
                return readLong() - readLong();
            case 11:
                return readLong() * readLong();
            case 12:
                return readLong() / readLong();
            case 13:
                return readLong() % readLong();
            case 14:
                // The shift count is an int and only its low six bits count, so a shift by 65 acts
                // as a shift by 1.
                return readLong() << readInt();
            case 15:
                return readLong() >> readInt();
            case 24:
                // Joins two ints like 3/24 does for shorts: the second is added as a signed value,
                // so 1 and 2 give 0x0000000100000002.
                return ((long) readInt() << 32) + readInt();
            case 25:
                return readLong() & readLong();
            case 26:
                return readLong() | readLong();
            case 27:
                return Long.parseLong(readString(), readInt());
            case 30:
                return ((long[]) readObject())[0];
            }
            break;
        case 12:
            switch (code[pc++])
            {
            case 18:
                return FileUtil.getLastModified(readString());
            }
            break;
        case 14:
            switch (code[pc++])
            {
            case 17:
                return readInputStream().readLong();
            }
            break;
        case 16:
            switch (code[pc++])
            {
            case 4:
                return Math.abs(readLong());
            case 6:
                return Math.min(readLong(), readLong());
            case 8:
                return Math.max(readLong(), readLong());
            case 10:
                // Same scheme as 16/9 for longs: for n = 100 the result lies in 0..99, and 0
                // throws ArithmeticException.
                return Math.abs(random.nextLong()) % readLong();
            }
            break;
        // timestamp with one calendar field replaced
        case 17:
            switch (code[pc++])
            {
            case 11:
                // Sets the calendar from the timestamp, overwrites one field and returns the new
                // timestamp; the timestamp operand comes before the field value. For example 17/12
                // with month 0 moves the date into January of the same year.
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.YEAR, readInt());
                return calendar.getTime().getTime();
            case 12:
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.MONTH, readInt());
                return calendar.getTime().getTime();
            case 13:
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.DATE, readInt());
                return calendar.getTime().getTime();
            case 14:
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.DAY_OF_WEEK, readInt());
                return calendar.getTime().getTime();
            case 15:
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.HOUR_OF_DAY, readInt());
                return calendar.getTime().getTime();
            case 16:
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.MINUTE, readInt());
                return calendar.getTime().getTime();
            case 17:
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.SECOND, readInt());
                return calendar.getTime().getTime();
            case 18:
                calendar.setTime(new Date(readLong()));
                calendar.set(Calendar.MILLISECOND, readInt());
                return calendar.getTime().getTime();
            }
            break;
        case 20:
            switch (code[pc++])
            {
            case 6:
                // Time at which the task most recently ran or was due, in milliseconds.
                return readTask().scheduledExecutionTime();
            }
            break;
        case 24:
            switch (code[pc++])
            {
            case 4:
                // HTTP date headers in milliseconds since the epoch; 24/9 returns its default when
                // the header is absent.
                return readHttpConnection().getDate();
            case 5:
                return readHttpConnection().getExpiration();
            case 9:
                return readHttpConnection().getHeaderFieldDate(readString(), readLong());
            case 13:
                return readHttpConnection().getLastModified();
            }
            break;
        case 31:
            switch (code[pc++])
            {
            case 4:
                // DateField.getDate gives null before a date is set, and the call then throws
                // NullPointerException into the handler.
                return readDateField().getDate().getTime();
            }
            break;
        case 55:
            switch (code[pc++])
            {
            case 11:
                // Durations and media times are in microseconds, or TIME_UNKNOWN when the player
                // cannot tell.
                return readPlayer().getDuration();
            case 12:
                return readPlayer().getMediaTime();
            }
            break;
        }

        return 0L;
    }

    /**
     * Decodes a char expression; unknown forms give '\0'.
     */
    @SuppressWarnings("all")
    private char readChar() throws Exception
    {
        switch (code[pc++])
        {
        case 5:
            switch (code[pc++])
            {
            case 0:
                // Two-byte big-endian literal, unsigned: 0x01 0x00 gives char 256.
                return (char) (((code[pc++] & 0xff) << 8) + (code[pc++] & 0xff));
            case 2:
                return ((char[]) readObject())[readInt()];
            case 4:
                // A negative byte is sign-extended first, so byte -1 becomes char 0xFFFF.
                return (char) readByte();
            case 5:
                return (char) readShort();
            case 6:
                return (char) readInt();
            case 7:
                return (char) readLong();
            case 8:
                // First char of the text; empty text throws StringIndexOutOfBoundsException into
                // the handler.
                return readString().charAt(0);
            case 12:
                return ((char[]) readObject())[0];
            }
            return '\0';
        case 8:
            switch (code[pc++])
            {
            case 12:
                return readString().charAt(readInt());
            }
            return '\0';
        case 14:
            switch (code[pc++])
            {
            case 13:
                // Reads two bytes as one big-endian char.
                return readInputStream().readChar();
            }
            return '\0';
        }

        return '\0';
    }

    /**
     * Decodes a boolean expression; unknown forms give false.
     */
    @SuppressWarnings("all")
    private boolean readBoolean() throws Exception
    {
        switch (code[pc++])
        {
        case 0:
            switch (code[pc++])
            {
            case 35:
                {
                    // MIDP 1.0 profiles go through the Siemens platform request
                    String profile = System.getProperty("microedition.profiles");
                    // Both branches decode the same single string operand, so the byte layout does
                    // not depend on the profile. The result is true when the request can only be
                    // served after the MIDlet exits.
                    if (profile != null && profile.endsWith("1.0")) return MIDlet.platformRequest(readString());
                    return MP.instance.platformRequest(readString());
                }
            case 51:
                // Four string operands in order; the dialog's boolean answer is returned.
                return Dialog.showConfirm(readString(), readString(), readString(), readString());
            }
            break;
        // int comparisons
        case 3:
            switch (code[pc++])
            {
            case 16:
                // Comparisons decode the left operand first: 3/16 with 5 then 3 gives true.
                return readInt() > readInt();
            case 17:
                return readInt() < readInt();
            case 18:
                return readInt() == readInt();
            case 19:
                return readInt() != readInt();
            case 20:
                return readInt() >= readInt();
            case 21:
                return readInt() <= readInt();
            }
            break;
        // long comparisons
        case 4:
            switch (code[pc++])
            {
            case 16:
                return readLong() > readLong();
            case 17:
                return readLong() < readLong();
            case 18:
                return readLong() == readLong();
            case 19:
                return readLong() != readLong();
            case 20:
                return readLong() >= readLong();
            case 21:
                return readLong() <= readLong();
            }
            break;
        case 5:
            switch (code[pc++])
            {
            case 9:
                return readChar() == readChar();
            case 10:
                return readChar() != readChar();
            }
            break;
        case 6:
            switch (code[pc++])
            {
            case 0:
                // Literal: any nonzero byte is true.
                return code[pc++] != 0;
            case 2:
                return ((boolean[]) readObject())[readInt()];
            case 4:
                return readBoolean() == readBoolean();
            case 5:
                return readBoolean() != readBoolean();
            case 6:
                // Uses the non-short-circuit | and & so both operands are always decoded; with ||
                // or && a skipped right operand would leave pc inside its bytes.
                return readBoolean() | readBoolean();
            case 7:
                return readBoolean() & readBoolean();
            case 8:
                return !readBoolean();
            case 10:
                return ((boolean[]) readObject())[0];
            }
            break;
        case 7:
            switch (code[pc++])
            {
            case 5:
                // Reference identity rather than equals: two texts built by separate 8/0 literals
                // are distinct objects, so 8/16 is the test for equal text.
                return readObject() == readObject();
            }
            break;
        case 8:
            switch (code[pc++])
            {
            case 15:
                return readString().endsWith(readString());
            case 16:
                return readString().equals(readString());
            case 26:
                // Ignore-case flag, offset in the first text, the second text, its offset, then
                // the length.
                return readString().regionMatches(readBoolean(), readInt(), readString(), readInt(), readInt());
            case 28:
                return readString().startsWith(readString());
            case 29:
                return readString().startsWith(readString(), readInt());
            }
            break;
        case 11:
            switch (code[pc++])
            {
            case 7:
                return readThread().isAlive();
            }
            break;
        case 12:
            switch (code[pc++])
            {
            case 12:
                return FileUtil.exists(readString());
            case 13:
                return FileUtil.isDirectory(readString());
            case 14:
                return FileUtil.canRead(readString());
            case 15:
                return FileUtil.canWrite(readString());
            case 16:
                return FileUtil.isHidden(readString());
            }
            break;
        case 14:
            switch (code[pc++])
            {
            case 7:
                return readInputStream().markSupported();
            case 11:
                return readInputStream().readBoolean();
            }
            break;
        case 18:
            switch (code[pc++])
            {
            case 6:
                // contains looks among the values, while 18/7 looks among the keys.
                return readHashtable().contains(readObject());
            case 7:
                return readHashtable().containsKey(readObject());
            case 9:
                return readHashtable().isEmpty();
            }
            break;
        case 21:
            switch (code[pc++])
            {
            case 8:
                return readVector().contains(readObject());
            case 16:
                return readVector().isEmpty();
            }
            break;
        case 28:
            switch (code[pc++])
            {
            case 11:
                return readCanvas().hasPointerEvents();
            case 12:
                return readCanvas().hasPointerMotionEvents();
            case 13:
                return readCanvas().hasRepeatEvents();
            case 16:
                return readCanvas().isDoubleBuffered();
            }
            break;
        case 29:
            switch (code[pc++])
            {
            case 14:
                return readChoiceGroup().isSelected(readInt());
            }
            break;
        case 32:
            switch (code[pc++])
            {
            case 6:
                return readDisplay().isColor();
            }
            break;
        case 33:
            switch (code[pc++])
            {
            case 5:
                return readDisplayable().isShown();
            }
            break;
        case 34:
            switch (code[pc++])
            {
            case 12:
                return readFont().isBold();
            case 13:
                return readFont().isItalic();
            case 14:
                return readFont().isUnderlined();
            case 15:
                return readFont().isPlain();
            }
            break;
        case 36:
            switch (code[pc++])
            {
            case 6:
                return readGauge().isInteractive();
            }
            break;
        case 38:
            switch (code[pc++])
            {
            case 12:
                return readImage().isMutable();
            }
            break;
        case 41:
            switch (code[pc++])
            {
            case 12:
                return readList().isSelected(readInt());
            }
            break;
        case 46:
            switch (code[pc++])
            {
            case 7:
                // True while the reader has another entry for readZipEntry 46/4 to take.
                return readZipReader().entries.hasMoreElements();
            }
            break;
        case 47:
            switch (code[pc++])
            {
            case 5:
                return readZipEntry().isDirectory();
            }
            break;
        case 48:
            switch (code[pc++])
            {
            case 10:
                return readLayer().isVisible();
            }
            break;
        case 50:
            switch (code[pc++])
            {
            case 6:
                // Image, its x and y, then the pixel-level flag; 50/7 tests against another
                // sprite.
                return readSprite().collidesWith(readImage(), readInt(), readInt(), readBoolean());
            case 7:
                return readSprite().collidesWith(readSprite(), readBoolean());
            }
            break;
        case 55:
            switch (code[pc++])
            {
            case 23:
                return ((VolumeControl) readPlayer().getControl("VolumeControl")).isMuted();
            }
            break;
        }

        return false;
    }

    /**
     * Decodes an object expression: array construction, variable reads and the generic form of
     * every class, so any value can be stored in a slot and passed where an Object is expected.
     * Unknown forms give null.
     */
    @SuppressWarnings("all")
    private Object readObject() throws Exception
    {
        switch (code[pc++])
        {
        case 0:
            switch (code[pc++])
            {
            case 37:
                return PhoneBook.getMDN();
            case 40:
                return MIDlet.getSupportedProtocols();
            }
            break;
        // array construction
        case 1:
            switch (code[pc++])
            {
            case 3:
                // New array of the given length filled with zeros, false or null; a negative
                // length throws NegativeArraySizeException into the handler.
                return new byte[readInt()];
            case 9:
                // One-element array holding the decoded value, a mutable cell read with readByte
                // 1/10. The other cells pair the same way: 2/9 with 2/13, 3/29 with 3/30, 4/29
                // with 4/30, 5/11 with 5/12 and 6/9 with 6/10.
                return new byte[] { readByte() };
            }
            break;
        case 2:
            switch (code[pc++])
            {
            case 3:
                return new short[readInt()];
            case 9:
                return new short[] { readShort() };
            }
            break;
        case 3:
            switch (code[pc++])
            {
            case 3:
                return new int[readInt()];
            case 29:
                return new int[] { readInt() };
            }
            break;
        case 4:
            switch (code[pc++])
            {
            case 3:
                return new long[readInt()];
            case 29:
                return new long[] { readLong() };
            }
            break;
        case 5:
            switch (code[pc++])
            {
            case 3:
                return new char[readInt()];
            case 11:
                return new char[] { readChar() };
            }
            break;
        case 6:
            switch (code[pc++])
            {
            case 3:
                return new boolean[readInt()];
            case 9:
                return new boolean[] { readBoolean() };
            }
            break;
        case 7:
            switch (code[pc++])
            {
            case 0:
                // Null literal, for clearing slots or passing an absent argument.
                return null;
            case 2:
                // Element of an Object array: array, then index.
                return ((Object[]) readObject())[readInt()];
            case 3:
                return new Object[readInt()];
            }
            break;
        case 8:
            switch (code[pc++])
            {
            case 1:
                return readString();
            case 17:
                // getBytes uses the platform's default encoding.
                return readString().getBytes();
            case 18:
                return readString().toCharArray();
            }
            break;
        case 9:
            switch (code[pc++])
            {
            case 1:
                return readScope();
            case 7:
                return readScope().heap[readInt()];
            case 11:
                return readScope().globals[readInt()];
            case 25:
                return scope.heap[code[pc++] & 0xff];
            case 26:
                return scope.globals[code[pc++] & 0xff];
            case 27:
                // segment counted from the end of the table; yields its code
                System.out.print("Func!!! " + (scope.segments.length + code[pc]));
                // The byte is signed and added to the table length: with five segments, 0xFF (-1)
                // gives segment 4 and 0xFE (-2) gives 3, while a byte of 0 or more lies past the
                // end and throws. The same byte is read twice, once for the printout and once with
                // the increment.
                return scope.segments[scope.segments.length + code[pc++]].code;
            }
            break;
        case 10:
            switch (code[pc++])
            {
            case 1:
                return readInterpreter();
            case 6:
                return readInterpreter().locals[readInt()];
            case 10:
                return readInterpreter().globals[readInt()];
            case 16:
                return readInterpreter().code;
            case 18:
                return readInterpreter().value;
            case 23:
                // One unsigned index byte, 0..255, into this interpreter's own locals; 10/24 does
                // the same for globals.
                return locals[code[pc++] & 0xff];
            case 24:
                return globals[code[pc++] & 0xff];
            }
            break;
        case 11:
            switch (code[pc++])
            {
            case 1:
                return readThread();
            }
            break;
        case 12:
            switch (code[pc++])
            {
            case 22:
                return FileUtil.list(readString());
            case 23:
                return FileUtil.findFiles(readString(), readString(), readBoolean());
            case 31:
                return FileUtil.listRoots();
            case 33:
                return FileUtil.readBytes(readString());
            }
            break;
        case 13:
            switch (code[pc++])
            {
            case 1:
                return readConnection();
            }
            break;
        case 14:
            switch (code[pc++])
            {
            case 1:
                return readInputStream();
            }
            break;
        case 15:
            switch (code[pc++])
            {
            case 1:
                return readOutputStream();
            }
            break;
        case 18:
            switch (code[pc++])
            {
            case 1:
                return readHashtable();
            case 8:
                // get gives null for a missing key.
                return readHashtable().get(readObject());
            }
            break;
        case 19:
            switch (code[pc++])
            {
            case 1:
                return readTimer();
            }
            break;
        case 20:
            switch (code[pc++])
            {
            case 1:
                return readTask();
            }
            break;
        case 21:
            switch (code[pc++])
            {
            case 1:
                return readVector();
            case 10:
                // elementAt, firstElement and lastElement throw on a bad index or an empty vector.
                return readVector().elementAt(readInt());
            case 12:
                return readVector().firstElement();
            case 17:
                return readVector().lastElement();
            }
            break;
        case 24:
            switch (code[pc++])
            {
            case 1:
                return readHttpConnection();
            }
            break;
        case 26:
            switch (code[pc++])
            {
            case 1:
                return readAlert();
            }
            break;
        case 28:
            switch (code[pc++])
            {
            case 1:
                return readCanvas();
            }
            break;
        case 29:
            switch (code[pc++])
            {
            case 1:
                return readChoiceGroup();
            }
            break;
        case 30:
            switch (code[pc++])
            {
            case 1:
                return readCommand();
            }
            break;
        case 31:
            switch (code[pc++])
            {
            case 1:
                return readDateField();
            }
            break;
        case 32:
            switch (code[pc++])
            {
            case 1:
                return readDisplay();
            }
            break;
        case 33:
            switch (code[pc++])
            {
            case 1:
                return readDisplayable();
            }
            break;
        case 34:
            switch (code[pc++])
            {
            case 1:
                return readFont();
            }
            break;
        case 35:
            switch (code[pc++])
            {
            case 1:
                return readForm();
            }
            break;
        case 36:
            switch (code[pc++])
            {
            case 1:
                return readGauge();
            }
            break;
        case 37:
            switch (code[pc++])
            {
            case 1:
                return readGraphics();
            }
            break;
        case 38:
            switch (code[pc++])
            {
            case 1:
                return readImage();
            }
            break;
        case 39:
            switch (code[pc++])
            {
            case 1:
                return readImageItem();
            }
            break;
        case 40:
            switch (code[pc++])
            {
            case 1:
                return readItem();
            }
            break;
        case 41:
            switch (code[pc++])
            {
            case 1:
                return readList();
            }
            break;
        case 42:
            switch (code[pc++])
            {
            case 1:
                return readScreen();
            }
            break;
        case 43:
            switch (code[pc++])
            {
            case 1:
                return readStringItem();
            }
            break;
        case 44:
            switch (code[pc++])
            {
            case 1:
                return readTextBox();
            }
            break;
        case 45:
            switch (code[pc++])
            {
            case 1:
                return readTextField();
            }
            break;
        case 46:
            switch (code[pc++])
            {
            case 1:
                return readZipReader();
            }
            break;
        case 47:
            switch (code[pc++])
            {
            case 1:
                return readZipEntry();
            }
            break;
        case 48:
            switch (code[pc++])
            {
            case 1:
                return readLayer();
            }
            break;
        case 49:
            switch (code[pc++])
            {
            case 1:
                return readLayerManager();
            }
            break;
        case 50:
            switch (code[pc++])
            {
            case 1:
                return readSprite();
            }
            break;
        case 51:
            switch (code[pc++])
            {
            case 1:
                return readTiledLayer();
            }
            break;
        case 52:
            switch (code[pc++])
            {
            case 1:
                return readCrc32();
            }
            break;
        case 53:
            switch (code[pc++])
            {
            case 1:
                return readCommandHandler();
            }
            break;
        case 55:
            switch (code[pc++])
            {
            case 1:
                return readPlayer();
            case 5:
                // Content types for a protocol, or protocols for a content type; a null string
                // asks for all of them.
                return Manager.getSupportedContentTypes(readString());
            case 6:
                return Manager.getSupportedProtocols(readString());
            }
            break;
        }

        return null;
    }

    /**
     * Decodes a string expression; unknown forms give null, and calling a method on that null
     * throws NullPointerException into the handler.
     */
    @SuppressWarnings("all")
    private String readString() throws Exception
    {
        switch (code[pc++])
        {
        case 0:
            switch (code[pc++])
            {
            case 23:
                // System property by name; null when undefined.
                return System.getProperty(readString());
            case 52:
                // Three strings, two ints, then two strings, in that byte order.
                return Dialog.showTextInput(readString(), readString(), readString(), readInt(), readInt(), readString(), readString());
            }
            break;
        case 3:
            switch (code[pc++])
            {
            case 28:
                // Value, then radix: 255 with 16 gives "ff".
                return Integer.toString(readInt(), readInt());
            }
            break;
        case 4:
            switch (code[pc++])
            {
            case 28:
                return Long.toString(readLong(), readInt());
            }
            break;
        case 7:
            switch (code[pc++])
            {
            case 4:
                // Class name of any decoded object; a null object throws NullPointerException.
                return readObject().getClass().getName();
            }
            break;
        // strings
        case 8:
            switch (code[pc++])
            {
            case 0:
                {
                    // inline literal: 16-bit length, then one- or two-byte encoded chars
                    int length = ((code[pc++] & 0xff) << 8) + (code[pc++] & 0xff);
                    // The two-byte length counts bytes, not chars: 0x00 0x03 means three bytes
                    // follow, whatever they decode to. A length reaching past the end of code
                    // throws in arraycopy.
                    byte[] bytes = new byte[length];
                    System.arraycopy(code, pc, bytes, 0, length);
                    pc += length;

                    int i = 0;
                    StringBuffer buffer = new StringBuffer();

                    while (i < bytes.length)
                    {
                        int lead = bytes[i++] & 0xff;

                        // A lead byte below 0xC0 is taken as the char with that value, so bytes
                        // 0x80..0xBF also map straight across.
                        if (lead < 0xc0)
                        {
                            buffer.append((char) lead);
                        }
                        else if (i < bytes.length)
                        {
                            // A lead of 0xC0 or more joins its low five bits with the low six of
                            // the next byte: 0xD0 0x9F gives (0x10 << 6) + 0x1F = 0x41F. A lead in
                            // the last byte has no partner and becomes '?'.
                            buffer.append((char) (((lead & 0x1f) << 6) + (bytes[i++] & 0x3f)));
                        }
                        else buffer.append('?');
                    }
                    return buffer.toString();
                }
            case 2:
                // Cast of a stored object; anything but a String throws ClassCastException.
                return (String) readObject();
            case 3:
                return new String();
            case 4:
                // Bytes in the platform's default encoding; 8/7 and 8/6 name the encoding, and an
                // unknown name throws UnsupportedEncodingException.
                return new String((byte[]) readObject());
            case 5:
                // Bytes, offset, length.
                return new String((byte[]) readObject(), readInt(), readInt());
            case 6:
                return new String((byte[]) readObject(), readInt(), readInt(), readString());
            case 7:
                return new String((byte[]) readObject(), readString());
            case 8:
                return new String((char[]) readObject());
            case 9:
                return new String((char[]) readObject(), readInt(), readInt());
            case 10:
                return new String(readString());
            case 14:
                return readString().concat(readString());
            case 27:
                // Replaces every occurrence of the first char with the second.
                return readString().replace(readChar(), readChar());
            case 30:
                return readString().substring(readInt());
            case 31:
                // The end index is excluded: "abcde" with 1 and 3 gives "bc".
                return readString().substring(readInt(), readInt());
            case 32:
                return readString().toLowerCase();
            case 33:
                return readString().toUpperCase();
            case 34:
                return readString().toString();
            case 35:
                return readString().trim();
            case 36:
                return String.valueOf(readByte());
            case 37:
                return String.valueOf(readShort());
            case 38:
                return String.valueOf(readInt());
            case 39:
                return String.valueOf(readLong());
            case 40:
                return String.valueOf(readBoolean());
            case 41:
                return String.valueOf(readChar());
            case 42:
                // valueOf of a null object gives the text "null", where 7/4 throws instead.
                return String.valueOf(readObject());
            case 43:
                return String.valueOf((char[]) readObject());
            case 44:
                return String.valueOf((char[]) readObject(), readInt(), readInt());
            case 45:
                return new String((byte[]) readObject());
            }
            break;
        case 9:
            switch (code[pc++])
            {
            case 20:
                return readScope().sourcePath;
            case 22:
                {
                    // directory part of the source path, including the trailing slash
                    String path = readScope().sourcePath;
                    // For example, "a/b/c.txt" gives "a/b/". A path without a slash gives the
                    // empty string.
                    return path.substring(0, path.lastIndexOf('/') + 1);
                }
            }
            break;
        case 12:
            switch (code[pc++])
            {
            case 27:
                return FileUtil.getCanonicalPath(readString());
            case 28:
                return FileUtil.getFileName(readString());
            case 29:
                return FileUtil.getAncestorPath(readString());
            case 30:
                return FileUtil.getParentPath(readString());
            case 32:
                return FileUtil.readUtf8(readString());
            }
            break;
        case 14:
            switch (code[pc++])
            {
            case 21:
                // Reads a two-byte length, then that many bytes of modified UTF-8.
                return readInputStream().readUTF();
            }
            break;
        case 24:
            switch (code[pc++])
            {
            case 6:
                return readHttpConnection().getFile();
            case 7:
                // Header value by index or by name; null when absent.
                return readHttpConnection().getHeaderField(readInt());
            case 8:
                return readHttpConnection().getHeaderField(readString());
            case 11:
                return readHttpConnection().getHeaderFieldKey(readInt());
            case 12:
                return readHttpConnection().getHost();
            case 15:
                return readHttpConnection().getProtocol();
            case 16:
                return readHttpConnection().getQuery();
            case 17:
                return readHttpConnection().getRef();
            case 18:
                return readHttpConnection().getRequestMethod();
            case 19:
                return readHttpConnection().getRequestProperty(readString());
            case 21:
                return readHttpConnection().getResponseMessage();
            case 22:
                return readHttpConnection().getURL();
            }
            break;
        case 26:
            switch (code[pc++])
            {
            case 7:
                return readAlert().getString();
            }
            break;
        case 28:
            switch (code[pc++])
            {
            case 9:
                return readCanvas().getKeyName(readInt());
            }
            break;
        case 29:
            switch (code[pc++])
            {
            case 9:
                return readChoiceGroup().getString(readInt());
            }
            break;
        case 30:
            switch (code[pc++])
            {
            case 5:
                return readCommand().getLabel();
            case 7:
                return readCommand().toString();
            }
            break;
        case 39:
            switch (code[pc++])
            {
            case 4:
                return readImageItem().getAltText();
            }
            break;
        case 40:
            switch (code[pc++])
            {
            case 4:
                return readItem().getLabel();
            }
            break;
        case 41:
            switch (code[pc++])
            {
            case 10:
                return readList().getString(readInt());
            }
            break;
        case 42:
            switch (code[pc++])
            {
            case 4:
                // getTicker gives null when no ticker is set, and the call then throws
                // NullPointerException.
                return readScreen().getTicker().getString();
            case 5:
                return readScreen().getTitle();
            }
            break;
        case 43:
            switch (code[pc++])
            {
            case 4:
                return readStringItem().getText();
            }
            break;
        case 44:
            switch (code[pc++])
            {
            case 9:
                return readTextBox().getString();
            }
            break;
        case 45:
            switch (code[pc++])
            {
            case 9:
                return readTextField().getString();
            }
            break;
        case 47:
            switch (code[pc++])
            {
            case 3:
                return readZipEntry().getName();
            }
            break;
        case 55:
            switch (code[pc++])
            {
            case 10:
                return readPlayer().getContentType();
            }
            break;
        }

        return null;
    }

    /**
     * Decodes a Program operand: a stored one, a new one from the given parts, the current scope
     * (9/19) or another interpreter's scope (10/20). Unknown forms give null.
     */
    private Program readScope() throws Exception
    {
        switch (code[pc++])
        {
        case 9:
            switch (code[pc++])
            {
            case 2:
                return (Program) readObject();
            case 3:
                return new Program(readString());
            case 4:
                return new Program((Object[]) readObject(), readString());
            case 5:
                return new Program((Interpreter[]) readObject());
            case 6:
                return new Program((Object[]) readObject(), (Interpreter[]) readObject());
            case 19:
                return scope;
            }
            return null;
        case 10:
            switch (code[pc++])
            {
            case 20:
                return readInterpreter().scope;
            }
            return null;
        }

        return null;
    }

    /**
     * Decodes an interpreter operand. 10/0 makes a blank sibling through the copy constructor,
     * 10/3 builds one from a headered byte image, 10/5 is this one, and the remaining forms read
     * one held by a scope segment, thread, task, canvas or command handler.
     */
    private Interpreter readInterpreter() throws Exception
    {
        switch (code[pc++])
        {
        case 9:
            switch (code[pc++])
            {
            case 17:
                // The scope is decoded first, then the segment index.
                return readScope().segments[readInt()];
            }
            break;
        case 10:
            switch (code[pc++])
            {
            case 0:
                return new Interpreter(readInterpreter());
            case 2:
                return (Interpreter) readObject();
            case 3:
                // The array must start with the two table sizes, as for the public constructor;
                // the new interpreter's scriptId is 0.
                return new Interpreter((byte[]) readObject(), readScope(), 0);
            case 5:
                return this;
            }
            break;
        case 11:
            switch (code[pc++])
            {
            case 15:
                return readThread().callback;
            }
            break;
        case 20:
            switch (code[pc++])
            {
            case 7:
                return readTask().callback;
            }
            break;
        case 28:
            switch (code[pc++])
            {
            case 31:
                return readCanvas().hideTask;
            case 33:
                return readCanvas().keyPressTask;
            case 35:
                return readCanvas().keyReleaseTask;
            case 37:
                return readCanvas().keyRepeatTask;
            case 39:
                return readCanvas().painter;
            case 41:
                return readCanvas().showTask;
            }
            break;
        case 53:
            switch (code[pc++])
            {
            case 5:
                return readCommandHandler().menu;
            }
            break;
        }

        return null;
    }

    /**
     * Decodes a CallbackThread: a stored one (11/2), a new one around an interpreter (11/3) or the
     * current thread (11/5).
     */
    private CallbackThread readThread() throws Exception
    {
        switch (code[pc++])
        {
        case 11:
            switch (code[pc++])
            {
            case 2:
                return (CallbackThread) readObject();
            case 3:
                return new CallbackThread(readInterpreter());
            case 5:
                // Works only when the interpreting thread is itself a CallbackThread; otherwise
                // the cast throws ClassCastException into the handler.
                return (CallbackThread) Thread.currentThread();
            }
            return null;
        }

        return null;
    }

    /**
     * Each 13/3 opens a new connection, as every constructor form in these readers builds a new
     * object; to use one connection across statements, store it and read it back through 13/2.
     */
    private StreamConnection readConnection() throws Exception
    {
        switch (code[pc++])
        {
        case 13:
            switch (code[pc++])
            {
            case 2:
                return (StreamConnection) readObject();
            case 3:
                // A URL whose connection is not a StreamConnection throws ClassCastException.
                return (StreamConnection) Connector.open(readString());
            }
            return null;
        }

        return null;
    }

    /**
     * Decodes a DataInputStream from a file path, a connection, a URL, an HTTP connection, a zip
     * entry or a stored value.
     */
    private DataInputStream readInputStream() throws Exception
    {
        switch (code[pc++])
        {
        case 12:
            switch (code[pc++])
            {
            case 25:
                return FileUtil.openInput(readString());
            }
            break;
        case 13:
            switch (code[pc++])
            {
            case 4:
                return readConnection().openDataInputStream();
            }
            break;
        case 14:
            switch (code[pc++])
            {
            case 2:
                return (DataInputStream) readObject();
            case 3:
                {
                    // "file:" URLs are served by the local file system
                    String url = readString();

                    if (url.toLowerCase().startsWith("file:"))
                    {
                        String path = url.substring(5);
                        while (path.startsWith("/")) path = path.substring(1);
                        return FileUtil.openInput(path);
                    }
                    // Every other URL is opened through Connector.
                    return Connector.openDataInputStream(url);
                }
            }
            break;
        case 24:
            switch (code[pc++])
            {
            case 26:
                return readHttpConnection().openDataInputStream();
            }
            break;
        case 46:
            switch (code[pc++])
            {
            case 5:
                // Reader first, then the entry; the entry's data is read through the reader's
                // zipFile.
                return new DataInputStream(readZipReader().zipFile.getInputStream(readZipEntry()));
            }
            break;
        }

        return null;
    }

    /**
     * Mirrors readInputStream for writing; 15/3 applies the same handling of file: URLs.
     */
    private DataOutputStream readOutputStream() throws Exception
    {
        switch (code[pc++])
        {
        case 12:
            switch (code[pc++])
            {
            case 26:
                return FileUtil.openOutput(readString());
            }
            return null;
        case 13:
            switch (code[pc++])
            {
            case 5:
                return readConnection().openDataOutputStream();
            }
            return null;
        case 15:
            switch (code[pc++])
            {
            case 2:
                return (DataOutputStream) readObject();
            case 3:
                {
                    // "file:" URLs are served by the local file system
                    String url = readString();

                    if (url.toLowerCase().startsWith("file:"))
                    {
                        String path = url.substring(5);
                        while (path.startsWith("/")) path = path.substring(1);
                        return FileUtil.openOutput(path);
                    }
                    return Connector.openDataOutputStream(url);
                }
            }
            return null;
        case 24:
            switch (code[pc++])
            {
            case 27:
                return readHttpConnection().openDataOutputStream();
            }
            return null;
        }

        return null;
    }

    /**
     * 18/3 builds an empty table and 18/4 one with the given initial capacity.
     */
    private Hashtable readHashtable() throws Exception
    {
        switch (code[pc++])
        {
        case 18:
            switch (code[pc++])
            {
            case 2:
                return (Hashtable) readObject();
            case 3:
                return new Hashtable();
            case 4:
                return new Hashtable(readInt());
            }
            return null;
        }

        return null;
    }

    /**
     * A new Timer starts its own background thread, on which scheduled tasks run.
     */
    private Timer readTimer() throws Exception
    {
        switch (code[pc++])
        {
        case 19:
            switch (code[pc++])
            {
            case 2:
                return (Timer) readObject();
            case 3:
                return new Timer();
            }
            return null;
        }

        return null;
    }

    /**
     * 20/3 wraps an interpreter in a new CallbackTask ready for 19/5 or 19/6.
     */
    private CallbackTask readTask() throws Exception
    {
        switch (code[pc++])
        {
        case 20:
            switch (code[pc++])
            {
            case 2:
                return (CallbackTask) readObject();
            case 3:
                return new CallbackTask(readInterpreter());
            }
            return null;
        }

        return null;
    }

    /**
     * 21/4 takes an initial capacity, 21/5 a capacity and then the growth increment.
     */
    private Vector readVector() throws Exception
    {
        switch (code[pc++])
        {
        case 21:
            switch (code[pc++])
            {
            case 2:
                return (Vector) readObject();
            case 3:
                return new Vector();
            case 4:
                return new Vector(readInt());
            case 5:
                return new Vector(readInt(), readInt());
            }
            return null;
        }

        return null;
    }

    /**
     * A URL whose connection is not HTTP throws ClassCastException.
     */
    private HttpConnection readHttpConnection() throws Exception
    {
        switch (code[pc++])
        {
        case 24:
            switch (code[pc++])
            {
            case 2:
                return (HttpConnection) readObject();
            case 3:
                return (HttpConnection) Connector.open(readString());
            }
            return null;
        }

        return null;
    }

    /**
     * 26/4 takes title, text, image and type; the image and type may decode to null.
     */
    private Alert readAlert() throws Exception
    {
        switch (code[pc++])
        {
        case 26:
            switch (code[pc++])
            {
            case 2:
                return (Alert) readObject();
            case 3:
                return new Alert(readString());
            case 4:
                return new Alert(readString(), readString(), readImage(), readAlertType());
            }
            return null;
        }

        return null;
    }

    /**
     * The type of an existing alert (26/9) or one of the five fixed types.
     */
    private AlertType readAlertType() throws Exception
    {
        switch (code[pc++])
        {
        case 26:
            switch (code[pc++])
            {
            case 9:
                return readAlert().getType();
            }
            return null;
        case 27:
            switch (code[pc++])
            {
            case 3:
                return AlertType.ALARM;
            case 4:
                return AlertType.CONFIRMATION;
            case 5:
                return AlertType.ERROR;
            case 6:
                return AlertType.INFO;
            case 7:
                return AlertType.WARNING;
            }
            return null;
        }

        return null;
    }

    /**
     * 28/29 casts a displayable, so a current screen that is not a GameCanvas throws
     * ClassCastException.
     */
    private GameCanvas readCanvas() throws Exception
    {
        switch (code[pc++])
        {
        case 28:
            switch (code[pc++])
            {
            case 2:
                return (GameCanvas) readObject();
            case 3:
                return new GameCanvas(readInterpreter());
            case 29:
                return (GameCanvas) readDisplayable();
            }
            return null;
        }

        return null;
    }

    /**
     * 29/5 takes label and type; 29/6 adds arrays of strings and images for the initial elements.
     */
    private ChoiceGroup readChoiceGroup() throws Exception
    {
        switch (code[pc++])
        {
        case 29:
            switch (code[pc++])
            {
            case 2:
                return (ChoiceGroup) readObject();
            case 4:
                return (ChoiceGroup) readItem();
            case 5:
                return new ChoiceGroup(readString(), readInt());
            case 6:
                return new ChoiceGroup(readString(), readInt(), (String[]) readObject(),
                        (javax.microedition.lcdui.Image[]) readObject());
            }
            return null;
        }

        return null;
    }

    /**
     * Label, type, then priority.
     */
    private Command readCommand() throws Exception
    {
        switch (code[pc++])
        {
        case 30:
            switch (code[pc++])
            {
            case 2:
                return (Command) readObject();
            case 3:
                return new Command(readString(), readInt(), readInt());
            }
            return null;
        }

        return null;
    }

    /**
     * Label, then input mode.
     */
    private DateField readDateField() throws Exception
    {
        switch (code[pc++])
        {
        case 31:
            switch (code[pc++])
            {
            case 2:
                return (DateField) readObject();
            case 3:
                return new DateField(readString(), readInt());
            case 9:
                return (DateField) readItem();
            }
            return null;
        }

        return null;
    }

    private Display readDisplay() throws Exception
    {
        switch (code[pc++])
        {
        case 32:
            switch (code[pc++])
            {
            case 2:
                return (Display) readObject();
            case 5:
                return MP.display;
            }
            return null;
        }

        return null;
    }

    /**
     * Routes through the typed readers, so any canvas, form, list, screen or text box form is
     * accepted, as well as the current screen (32/4) and a stored value.
     */
    private Displayable readDisplayable() throws Exception
    {
        switch (code[pc++])
        {
        case 28:
            switch (code[pc++])
            {
            case 28:
                return readCanvas();
            }
            break;
        case 32:
            switch (code[pc++])
            {
            case 4:
                return readDisplay().getCurrent();
            }
            break;
        case 33:
            switch (code[pc++])
            {
            case 2:
                return (Displayable) readObject();
            }
            break;
        case 35:
            switch (code[pc++])
            {
            case 15:
                return readForm();
            }
            break;
        case 41:
            switch (code[pc++])
            {
            case 19:
                return readList();
            }
            break;
        case 42:
            switch (code[pc++])
            {
            case 8:
                return readScreen();
            }
            break;
        case 44:
            switch (code[pc++])
            {
            case 19:
                return readTextBox();
            }
            break;
        }

        return null;
    }

    /**
     * 34/3 takes face, style and size in that order, as Font.getFont does.
     */
    private Font readFont() throws Exception
    {
        switch (code[pc++])
        {
        case 34:
            switch (code[pc++])
            {
            case 2:
                return (Font) readObject();
            case 3:
                return Font.getFont(readInt(), readInt(), readInt());
            case 7:
                return Font.getDefaultFont();
            }
            return null;
        case 37:
            switch (code[pc++])
            {
            case 23:
                return readGraphics().getFont();
            }
            return null;
        }

        return null;
    }

    /**
     * 35/14 and 35/16 cast a screen or displayable; a non-Form throws ClassCastException.
     */
    private Form readForm() throws Exception
    {
        switch (code[pc++])
        {
        case 35:
            switch (code[pc++])
            {
            case 2:
                return (Form) readObject();
            case 3:
                return new Form(readString());
            case 4:
                return new Form(readString(), (Item[]) readObject());
            case 14:
                return (Form) readScreen();
            case 16:
                return (Form) readDisplayable();
            }
            return null;
        }

        return null;
    }

    /**
     * Label, interactive flag, maximum value, then initial value.
     */
    private Gauge readGauge() throws Exception
    {
        switch (code[pc++])
        {
        case 36:
            switch (code[pc++])
            {
            case 2:
                return (Gauge) readObject();
            case 3:
                return new Gauge(readString(), readBoolean(), readInt(), readInt());
            case 10:
                return (Gauge) readItem();
            }
            return null;
        }

        return null;
    }

    /**
     * 38/9 needs a mutable image; an immutable one throws IllegalStateException.
     */
    private Graphics readGraphics() throws Exception
    {
        switch (code[pc++])
        {
        case 37:
            switch (code[pc++])
            {
            case 2:
                return (Graphics) readObject();
            }
            return null;
        case 38:
            switch (code[pc++])
            {
            case 9:
                return readImage().getGraphics();
            }
            return null;
        }

        return null;
    }

    /**
     * 38/3 takes bytes, offset and length; 38/5 width and height for a blank mutable image; 38/6 a
     * resource name; 38/7 and 38/8 read a file through the Siemens Image class.
     */
    private javax.microedition.lcdui.Image readImage() throws Exception
    {
        switch (code[pc++])
        {
        case 26:
            switch (code[pc++])
            {
            case 6:
                return readAlert().getImage();
            }
            break;
        case 29:
            switch (code[pc++])
            {
            case 6:
                return readChoiceGroup().getImage(readInt());
            }
            break;
        case 38:
            switch (code[pc++])
            {
            case 2:
                return (javax.microedition.lcdui.Image) readObject();
            case 3:
                return javax.microedition.lcdui.Image.createImage((byte[]) readObject(), readInt(), readInt());
            case 4:
                return javax.microedition.lcdui.Image.createImage(readImage());
            case 5:
                return javax.microedition.lcdui.Image.createImage(readInt(), readInt());
            case 6:
                return javax.microedition.lcdui.Image.createImage(readString());
            case 7:
                return Image.createImageFromFile(readString(), readBoolean());
            case 8:
                return Image.createImageFromFile(readString(), readInt(), readInt());
            }
            break;
        case 39:
            switch (code[pc++])
            {
            case 5:
                return readImageItem().getImage();
            }
            break;
        case 41:
            switch (code[pc++])
            {
            case 7:
                return readList().getImage(readInt());
            }
            break;
        }

        return null;
    }

    /**
     * Label, image, layout, then alt text.
     */
    private ImageItem readImageItem() throws Exception
    {
        switch (code[pc++])
        {
        case 39:
            switch (code[pc++])
            {
            case 2:
                return (ImageItem) readObject();
            case 3:
                return new ImageItem(readString(), readImage(), readInt(), readString());
            case 11:
                return (ImageItem) readItem();
            }
            return null;
        }

        return null;
    }

    /**
     * Routes to each item reader, plus an item at a form index (35/9) and a stored value.
     */
    private Item readItem() throws Exception
    {
        switch (code[pc++])
        {
        case 29:
            switch (code[pc++])
            {
            case 3:
                return readChoiceGroup();
            }
            break;
        case 31:
            switch (code[pc++])
            {
            case 6:
                return readDateField();
            }
            break;
        case 35:
            switch (code[pc++])
            {
            case 9:
                return readForm().get(readInt());
            }
            break;
        case 36:
            switch (code[pc++])
            {
            case 9:
                return readGauge();
            }
            break;
        case 39:
            switch (code[pc++])
            {
            case 10:
                return readImageItem();
            }
            break;
        case 40:
            switch (code[pc++])
            {
            case 2:
                return (Item) readObject();
            }
            break;
        case 43:
            switch (code[pc++])
            {
            case 6:
                return readStringItem();
            }
            break;
        case 45:
            switch (code[pc++])
            {
            case 19:
                return readTextField();
            }
            break;
        }

        return null;
    }

    /**
     * Title and type, plus arrays of strings and images for 41/4.
     */
    private List readList() throws Exception
    {
        switch (code[pc++])
        {
        case 41:
            switch (code[pc++])
            {
            case 2:
                return (List) readObject();
            case 3:
                return new List(readString(), readInt());
            case 4:
                return new List(readString(), readInt(), (String[]) readObject(),
                        (javax.microedition.lcdui.Image[]) readObject());
            case 18:
                return (List) readScreen();
            case 20:
                return (List) readDisplayable();
            }
            return null;
        }

        return null;
    }

    /**
     * A form, list or text box seen as a screen, or a stored or displayable value cast to Screen.
     */
    private Screen readScreen() throws Exception
    {
        switch (code[pc++])
        {
        case 35:
            switch (code[pc++])
            {
            case 13:
                return readForm();
            }
            return null;
        case 41:
            switch (code[pc++])
            {
            case 17:
                return readList();
            }
            return null;
        case 42:
            switch (code[pc++])
            {
            case 2:
                return (Screen) readObject();
            case 9:
                return (Screen) readDisplayable();
            }
            return null;
        case 44:
            switch (code[pc++])
            {
            case 17:
                return readTextBox();
            }
            return null;
        }

        return null;
    }

    /**
     * Label, then text.
     */
    private StringItem readStringItem() throws Exception
    {
        switch (code[pc++])
        {
        case 43:
            switch (code[pc++])
            {
            case 2:
                return (StringItem) readObject();
            case 3:
                return new StringItem(readString(), readString());
            case 7:
                return (StringItem) readItem();
            }
            return null;
        }

        return null;
    }

    /**
     * Title, text, maximum size, then constraints.
     */
    private TextBox readTextBox() throws Exception
    {
        switch (code[pc++])
        {
        case 44:
            switch (code[pc++])
            {
            case 2:
                return (TextBox) readObject();
            case 3:
                return new TextBox(readString(), readString(), readInt(), readInt());
            case 18:
                return (TextBox) readScreen();
            case 20:
                return (TextBox) readDisplayable();
            }
            return null;
        }

        return null;
    }

    /**
     * Label, text, maximum size, then constraints.
     */
    private TextField readTextField() throws Exception
    {
        switch (code[pc++])
        {
        case 45:
            switch (code[pc++])
            {
            case 2:
                return (TextField) readObject();
            case 3:
                return new TextField(readString(), readString(), readInt(), readInt());
            case 20:
                return (TextField) readItem();
            }
            return null;
        }

        return null;
    }

    /**
     * A ZipEntries built from a path; its entries enumeration is consumed by readZipEntry 46/4 and
     * tested by readBoolean 46/7.
     */
    private ZipEntries readZipReader() throws Exception
    {
        switch (code[pc++])
        {
        case 46:
            switch (code[pc++])
            {
            case 2:
                return (ZipEntries) readObject();
            case 3:
                return new ZipEntries(readString());
            }
            return null;
        }

        return null;
    }

    private ZipEntry readZipEntry() throws Exception
    {
        switch (code[pc++])
        {
        case 46:
            switch (code[pc++])
            {
            case 4:
                // Each use takes the next entry, and throws when none remain. Test first with
                // readBoolean 46/7.
                return (ZipEntry) readZipReader().entries.nextElement();
            }
            return null;
        case 47:
            switch (code[pc++])
            {
            case 2:
                return (ZipEntry) readObject();
            }
            return null;
        }

        return null;
    }

    /**
     * A layer at a manager index, a sprite or tiled layer seen as a layer, or a stored value.
     */
    private Layer readLayer() throws Exception
    {
        switch (code[pc++])
        {
        case 48:
            switch (code[pc++])
            {
            case 2:
                return (Layer) readObject();
            }
            return null;
        case 49:
            switch (code[pc++])
            {
            case 5:
                return readLayerManager().getLayerAt(readInt());
            }
            return null;
        case 50:
            switch (code[pc++])
            {
            case 18:
                return readSprite();
            }
            return null;
        case 51:
            switch (code[pc++])
            {
            case 16:
                return readTiledLayer();
            }
            return null;
        }

        return null;
    }

    /**
     * 49/3 builds an empty manager.
     */
    private LayerManager readLayerManager() throws Exception
    {
        switch (code[pc++])
        {
        case 49:
            switch (code[pc++])
            {
            case 2:
                return (LayerManager) readObject();
            case 3:
                return new LayerManager();
            }
            return null;
        }

        return null;
    }

    /**
     * 50/3 uses the whole image as one frame, 50/4 cuts the image into frames of the given width
     * and height, and 50/5 copies another sprite.
     */
    private Sprite readSprite() throws Exception
    {
        switch (code[pc++])
        {
        case 50:
            switch (code[pc++])
            {
            case 2:
                return (Sprite) readObject();
            case 3:
                return new Sprite(readImage());
            case 4:
                return new Sprite(readImage(), readInt(), readInt());
            case 5:
                return new Sprite(readSprite());
            case 19:
                return (Sprite) readLayer();
            }
            return null;
        }

        return null;
    }

    /**
     * Columns, rows, image, tile width, then tile height.
     */
    private TiledLayer readTiledLayer() throws Exception
    {
        switch (code[pc++])
        {
        case 51:
            switch (code[pc++])
            {
            case 2:
                return (TiledLayer) readObject();
            case 3:
                return new TiledLayer(readInt(), readInt(), readImage(), readInt(), readInt());
            case 17:
                return (TiledLayer) readLayer();
            }
            return null;
        }

        return null;
    }

    /**
     * 52/3 builds a new Crc32.
     */
    private Crc32 readCrc32() throws Exception
    {
        switch (code[pc++])
        {
        case 52:
            switch (code[pc++])
            {
            case 2:
                return (Crc32) readObject();
            case 3:
                return new Crc32();
            }
            return null;
        }

        return null;
    }

    /**
     * 53/3 wraps an interpreter in a new CommandHandler.
     */
    private CommandHandler readCommandHandler() throws Exception
    {
        switch (code[pc++])
        {
        case 53:
            switch (code[pc++])
            {
            case 2:
                return (CommandHandler) readObject();
            case 3:
                return new CommandHandler(readInterpreter());
            }
            return null;
        }

        return null;
    }

    /**
     * 55/3 takes a stream and its content type, 55/4 a locator string; both give a player in the
     * unrealized state.
     */
    private Player readPlayer() throws Exception
    {
        switch (code[pc++])
        {
        case 55:
            switch (code[pc++])
            {
            case 2:
                return (Player) readObject();
            case 3:
                return Manager.createPlayer(readInputStream(), readString());
            case 4:
                return Manager.createPlayer(readString());
            }
            return null;
        }

        return null;
    }
}
