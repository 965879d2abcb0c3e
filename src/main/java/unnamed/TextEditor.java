/*
 * Implements a full-screen multitap text editor for one file: the constructor loads the file into
 * a Vector of line strings, and paint draws either the visible lines with cursor, selection and
 * scroll bar or a grid of Unicode characters. Each key action is split across the key callbacks:
 * keyPressed arms keyHeld, keyRepeated performs the long-press action and sets keyHeldRepeat, and
 * keyReleased performs the short-press action only when no repeat happened. Digit keys cycle
 * through multitapKeys, rewriting the character under the cursor until commitMultitap steps past
 * it. runMenuLoop needs the static display set before it runs; it polls flags set by the key
 * callbacks and by commandAction to switch between this canvas and an options List.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

final public class TextEditor extends Canvas implements CommandListener{
    static Display display;
    private List menu;
    /**
     * Indexed by digit key; repeated presses of one key cycle through its string and wrap to the
     * start, so key 2 gives a, b, c, 2 and then the four Cyrillic letters. Entry 1 of key 1 acts
     * as a line break rather than inserting its letter.
     */
    private static String[] multitapKeys=new String[]{".,;=(){}0\"'&/", " n1", "abc2абвг", "def3дежз", "ghi4ийкл", "jkl5мно", "mno6прс", "pqrs7туфх", "tuv8цчшщ", "wxyz9ыьэюя"};
    /**
     * Static, so lines copied in one editor can be pasted into any other instance; null until the
     * first copy.
     */
    private static String[] clipboard;
    private String filePath;
    /**
     * One String per line with no line terminators. loadText, the clear action and the delete
     * paths keep at least one element, which saveText and the cursor code rely on.
     */
    private Vector lines;
    private Font smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font boldFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Font boldSmallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private boolean needsRepaint;
    /**
     * exitRequested and menuRequested are set from keyPressed and polled by runMenuLoop.
     */
    private boolean exitRequested;
    private boolean menuReset;
    private boolean menuRequested;
    /**
     * Set by keyRepeated so the following keyReleased only clears it instead of also running the
     * short-press action.
     */
    private boolean keyHeldRepeat;
    private boolean selecting;
    private Timer multitapTimer;
    /**
     * True while key 1 sits on its line-break entry and the line has already been split, so the
     * next cycle on that key joins the two lines again.
     */
    private boolean mergePending;
    private boolean keyHeld;
    private boolean scrolling;
    private boolean charMapMode;
    private Command selectedCommand;
    /**
     * Code point highlighted in the character map, kept within 0..65535.
     */
    private int charCode;
    /**
     * First code point shown in the map; every change keeps it a multiple of charColumns, which
     * paint's column arithmetic depends on.
     */
    private int mapTop;
    private int charColumns;
    private int charRows;
    private int charWidth;
    private int lineHeight;
    private int rowHeight;
    private int visibleRows;
    private int viewWidth;
    private int viewHeight;
    private int textWidth;
    private int textHeight;
    /**
     * col and row are scratch cell coordinates of the map cursor, recomputed on each paint.
     */
    private int col;
    private int row;
    /**
     * Digit whose character is pending under the cursor, or -1 when nothing is pending;
     * multitapIndex is the position in that key's string.
     */
    private int multitapKey;
    private int multitapIndex;
    private int caseMode; //0=lower, 1=next character upper, 2=all upper
    /**
     * Absolute line indices; the selection covers every line between them inclusive, in either
     * order.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Horizontal pixel offset subtracted from every drawn line and from the cursor x.
     */
    private int scrollX;
    /**
     * The absolute line of the cursor is always firstLine+cursorRow, with cursorRow counted from
     * the top of the screen.
     */
    private int firstLine;
    private int cursorCol;
    private int cursorRow;

    /**
     * Loads the file first, so lines is filled before any layout or painting uses it.
     */
    public TextEditor(String file){
        super();
        filePath=file;
        loadText();
        needsRepaint=true;
        keyHeld=false;
        scrolling=false;
        mergePending=false;
        keyHeldRepeat=false;
        selecting=false;
        charMapMode=false;
        selectionStart=-1;
        selectionEnd=-1;
        scrollX=0;
        firstLine=0;
        cursorCol=0;
        cursorRow=0;
        multitapKey=-1;
        multitapIndex=-1;
        caseMode=0;
        mapTop=0;
        charCode=0;
        selectedCommand=null;
        viewWidth=getWidth();
        viewHeight=getHeight();
        textWidth=viewWidth-charWidth;
        textHeight=(viewHeight-boldFont.getHeight());
        //Set menu
        menu=new List("Опции",List.IMPLICIT);
        menu.append("копировать", null);
        menu.append("вставить", null);
        menu.append("Очистить", null);
        menu.append("Сохранить", null);
        menu.append("Компилировать", null);
        menu.append("Сохранить как", null);
        menu.append("Переоткрыть", null);
        menu.append("FAQ Язык", null);
        menu.append("Закрыть", null);
        menu.addCommand(new Command("Назад", Command.BACK, 1));
        menu.setCommandListener(this);
        //set measures for text layout
        charWidth=smallFont.charWidth('w');
        lineHeight=smallFont.getHeight();
        charColumns=getWidth()/charWidth;
        charRows=(getHeight()-smallFont.getHeight())/lineHeight;
        //set measures for line-based navigation
        rowHeight=smallFont.getHeight();
        // Number of whole text lines that fit on screen; page moves and the scroll bar both use
        // it.
        visibleRows=getHeight()/rowHeight;
    }
    
    /**
     * Clears the screen to white and then draws either the character map or the text view,
     * depending on charMapMode.
     */
    public final void paint(Graphics g){
        //set small font
        g.setFont(smallFont);
        //clip to screen
        g.setClip(0, 0, viewWidth, viewHeight);
        //fill white background
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, viewWidth, viewHeight);
        if(charMapMode){
            //paint characters
            g.setColor(0, 0, 0);
            // Fills the grid left to right, top to bottom: the cell in drawn row r and column c
            // shows code point mapTop+r*charColumns+c.
            for(int iy=1, rowsDrawn=0; iy<textHeight; iy+=lineHeight, rowsDrawn++){
                for(int ix=1, colsDrawn=0; ix<textWidth; ix+=charWidth, colsDrawn++){
                    g.drawChar((char)(mapTop+rowsDrawn*charColumns+colsDrawn), ix, iy, Graphics.TOP | Graphics.LEFT);
                }
            }
            //paint character map cursor
            g.setColor(0, 0, 255);
            // Because mapTop is a multiple of charColumns, charCode%charColumns equals the column
            // within the grid.
            col=charCode%charColumns;
            row=(charCode-mapTop)/charColumns;
            // The highlight is the wider of the bold glyph and one cell minus a pixel, plus 2,
            // centred horizontally in its cell.
            int cursorLeft=col*charWidth+(charWidth-Math.max(boldFont.charWidth((char)charCode), charWidth-1))/2;
            int cursorTop=row*lineHeight+(lineHeight-boldFont.getHeight())/2-2;
            int cursorWidth=Math.max(boldFont.charWidth((char)charCode), charWidth-1)+2;
            int cursorHeight=boldFont.getHeight()+2;
            //fill cursor rectangle
            g.fillRect(cursorLeft, cursorTop, cursorWidth, cursorHeight);
            //draw current character under cursor
            g.setColor(255, 255, 255);
            g.setFont(boldFont);
            g.drawChar((char)charCode, 1+col*charWidth+(charWidth-boldFont.charWidth((char)charCode))/2, row*lineHeight+(lineHeight-boldFont.getHeight())/2, Graphics.TOP | Graphics.LEFT);
            //draw cursor rectangle
            g.setColor(0, 0, 127);
            g.drawRect(cursorLeft, cursorTop, cursorWidth, cursorHeight);
            //display character ID and number
            g.setColor(0, 0, 0);
            g.setFont(boldSmallFont);
            // Shows the code in decimal at the bottom left and in lowercase hex at the bottom
            // right, so 1071 appears as 1071 and 42f.
            g.drawString(Integer.toString(charCode), 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(Integer.toHexString(charCode), getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }else if(needsRepaint){
            //selection
            if(selecting){
                g.setColor(0xa0, 0xff, 0xa0);
                // Fills a full-width band for each selected line that falls inside the visible
                // rows, whichever end of the selection is larger.
                if(selectionEnd>=selectionStart){
                    for(int i=selectionStart; i<=selectionEnd; i++){
                        if(i>=firstLine && i<firstLine+visibleRows) g.fillRect(0, (i-firstLine)*rowHeight, viewWidth, rowHeight);
                    }
                }else{
                    for(int i=selectionStart; i>=selectionEnd; i--){
                        if(i>=firstLine && i<firstLine+visibleRows) g.fillRect(0, (i-firstLine)*rowHeight, viewWidth, rowHeight);
                    }
                }
            }
            //text
            g.setColor(0, 0, 0);
            for(int i=0; i<visibleRows; i++){
                // Lines are drawn 1 pixel in from the left and shifted by scrollX; rows past the
                // end of the text stay blank.
                if(firstLine+i<lines.size()) g.drawString((String)lines.elementAt(firstLine+i), 1-scrollX, i*rowHeight, Graphics.TOP | Graphics.LEFT);
            }
            //scroll bar
            g.setColor(255, 255, 255);
            g.fillRect(getWidth()-2, 0, 2, getHeight());
            g.setColor(0, 0, 0);
            if(lines.size()>visibleRows){
                // The thumb is drawn only when the text is longer than the screen; with 100 lines,
                // 20 visible rows and a height of 320, it is 64 pixels tall and starts at
                // firstLine*3.2.
                g.fillRect(getWidth()-2, firstLine*getHeight()/lines.size(), 2, visibleRows*getHeight()/lines.size());
            }
            //cursor
            g.setColor(0, 0, 0);
            // The cursor x is the pixel width of the line up to cursorCol, shifted the same way as
            // the text.
            int tl=smallFont.stringWidth(((String)lines.elementAt(firstLine+cursorRow)).substring(0, cursorCol))-scrollX+1;
            int tt=cursorRow*rowHeight-1;
            g.drawLine(tl, tt, tl, tt+rowHeight);
        }else{
            needsRepaint=true;
        }
    }
    
    /**
     * Character map keys act here, except moves, which only set scrolling and act on release or
     * repeat; in text mode this only records which key is down, or requests save, exit or the
     * menu.
     */
    public final void keyPressed(int key){
        //special case: when in character map mode
        if(charMapMode){
            switch(key){
                //direction keys move the character cursor on release
                case -62: case -61: case -60: case -59:
                    scrolling=true;
                    return;
                //select key inserts the highlighted character, then leaves the character map
                case -11: case -4:
                    // Only characters the bold font draws with a nonzero width are inserted;
                    // commitMultitap then moves the cursor past the new character.
                    if(boldFont.charWidth((char)charCode)>0){
                        insertChar((char)charCode);
                        commitMultitap();
                    }
                    //fall through
                //soft key or clear leaves the character map
                case -12: case -1:
                    charMapMode=false;
                    break;
                //jump through the character map in large steps
                case '#':
                    // Jumps 1279 code points forward with '#' or back with '*', clamped at both
                    // ends.
                    specialCharCode(1279);
                    break;
                case '*':
                    specialCharCode(-1279);
                    break;
                default:
                    return;
            }
            repaint();
            return;
        }
        switch(key){
            //select key saves, soft key exits, -4 brings up the menu
            case -11:
                saveText();
                return;
            case -12:
                exitRequested=true;
                break;
            case -4:
                menuRequested=true;
                break;
            // Editing and moving keys act later, in keyReleased for a short press or keyRepeated
            // for a long one.
            case -60: case -61: case -62: case -59: case -1: case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': case '#': case '*':
                keyHeld=true;
                keyHeldRepeat=false;
                break;
        }
    }
    
    /**
     * Performs the short-press action of each key, but only when keyPressed armed keyHeld and no
     * repeat has fired since.
     */
    public final void keyReleased(int key){
        //special case: when in character map mode
        if(charMapMode){
            if(scrolling){
                switch(key){
                    //scroll on release
                    case -62:
                        // A one-step move along the map; the view shifts by one row when the code
                        // leaves the visible page in either direction.
                        if(charCode<65535) charCode++;
                        if(charCode>=mapTop+charColumns*charRows) mapTop+=charColumns;
                        break;
                    case -61:
                        if(charCode>0) charCode--;
                        if(charCode<mapTop) mapTop-=charColumns;
                        break;
                    case -60:
                        // scrollRight and scrollLeft move the highlight a whole row down or up.
                        scrollRight();
                        break;
                    case -59:
                        scrollLeft();
                        break;
                }
                scrolling=false;
                repaint();
            }
        //text view mode
        }else{
            switch(key){
                case -60:
                    // This same pattern repeats for every key below: act once and disarm, or when
                    // a repeat already acted, only clear keyHeldRepeat.
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            //navigate through lines
                            moveDown();
                            repaint();
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
                case -61:
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            //navigate through lines
                            moveLeft();
                            repaint();
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
                case -62:
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            //navigate through lines
                            moveRight();
                            repaint();
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
                case -59:
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            //navigate through lines
                            moveUp();
                            repaint();
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
                case -1:
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            backspace();
                            repaint();
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
                //special characters
                case '#':
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            // Cycles lower case, one upper-case character, then all upper case,
                            // and back to lower.
                            caseMode++;
                            if(caseMode>=3) caseMode=0;
                            repaint();
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
                case '*':
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            // A short press of '*' opens the character map; a long press toggles
                            // line selection instead.
                            charMapMode=true;
                            repaint();
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
                case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
                    if(keyHeld){
                        if(!keyHeldRepeat){
                            keyHeld=false;
                            // A repeat of the pending key replaces the character under the cursor
                            // with the next one in that key's string; the cursor does not move
                            // until commitMultitap.
                            int tempKey=key-'0';
                            if(multitapKey==tempKey){
                                //same key again: cycle to its next character
                                multitapIndex++;
                                if(multitapIndex>=multitapKeys[multitapKey].length()) multitapIndex=0;
                                char newTextPadCharacter=multitapKeys[multitapKey].charAt(multitapIndex);
                                // Example on key 1: the first press inserts a space, the second
                                // splits the line there and drops that space, the third joins the
                                // lines around '1', and the fourth replaces '1' with a space.
                                if(!mergePending && multitapKey==1 && multitapIndex==1){
                                    //the 'n' entry of key 1 splits the line at the cursor
                                    mergePending=true;
                                    if(multitapKey==1 && multitapIndex==1){
                                        String line=(String)lines.elementAt(firstLine+cursorRow);
                                        lines.setElementAt(line.substring(0, cursorCol), firstLine+cursorRow);
                                        // The text after the dropped space becomes a new line
                                        // directly below the current one.
                                        lines.insertElementAt(line.substring(cursorCol+1, line.length()), firstLine+cursorRow+1);
                                    }
                                }else if(mergePending && (multitapKey!=1 || multitapIndex!=1)){
                                    //leaving the line break: join both lines around the new character
                                    mergePending=false;
                                    String line=(String)lines.elementAt(firstLine+cursorRow);
                                    // The new character takes the place of the split point, and
                                    // the line below is removed.
                                    String newLine=line+applyCase(newTextPadCharacter)+(String)lines.elementAt(firstLine+cursorRow+1);
                                    lines.setElementAt(newLine, firstLine+cursorRow);
                                    lines.removeElementAt(firstLine+cursorRow+1);
                                }else{
                                    //replace character
                                    mergePending=false;
                                    String line=(String)lines.elementAt(firstLine+cursorRow);
                                    String newLine=line.substring(0, cursorCol)+applyCase(newTextPadCharacter)+line.substring(cursorCol+1, line.length());
                                    lines.setElementAt(newLine, firstLine+cursorRow);
                                }
                                multitapTimer.cancel();
                            }else{
                                //different key: commit the pending character and start a new one
                                if(multitapKey>=0) commitMultitap();
                                // A different key commits any pending character by moving past it,
                                // then inserts this key's first character at the cursor.
                                multitapKey=tempKey;
                                multitapIndex=0;
                                insertChar(multitapKeys[multitapKey].charAt(multitapIndex));
                            }
                            //refresh display
                            repaint();
                            //restart timer
                            multitapTimer=new Timer();
                            // Each short digit press replaces the timer with a new one that runs a
                            // task built from this editor 512 ms later.
                            multitapTimer.schedule(new RepaintTask(this), 512);
                        }else{
                            keyHeldRepeat=false;
                        }
                    }
                    break;
            }
        }
        //regardless of option selected, keep selection track
        selectionEnd=firstLine+cursorRow;
    }
    
    /**
     * Performs the long-press action of each key and sets keyHeldRepeat so the release that
     * follows does nothing more.
     */
    public final void keyRepeated(int key){
        if(charMapMode){
            //repeating scroll keys
            if(scrolling){
                switch(key){
                    case -62:
                        scrollRight();
                        break;
                    case -61:
                        scrollLeft();
                        break;
                    case -60:
                        // Moves a whole page of charColumns*charRows codes, then advances mapTop
                        // row by row until the code is visible again.
                        charCode+=charColumns*charRows;
                        if(charCode>=65536) charCode=65535;
                        while(charCode>=mapTop+charColumns*charRows) mapTop+=charColumns;
                        break;
                    case -59:
                        charCode-=charColumns*charRows;
                        if(charCode<0) charCode=0;
                        while(charCode<mapTop) mapTop-=charColumns;
                        break;
                }
                repaint();
            }
        }else{
            switch(key){
                case -62:
                    //move to next word
                    if(keyHeld){
                        keyHeldRepeat=true;
                        // At the end of a line the cursor first wraps to the start of the next
                        // one.
                        if(cursorCol==((String)lines.elementAt(firstLine+cursorRow)).length()) moveRight();
                        while(cursorCol<((String)lines.elementAt(firstLine+cursorRow)).length()){
                            char nextChar=((String)lines.elementAt(firstLine+cursorRow)).charAt(cursorCol);
                            moveRight();
                            // Letters, Cyrillic letters and digits form words; the loop also steps
                            // over the first other character, so in "foo bar" the cursor goes from
                            // 0 to 4.
                            if("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzАБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЪЫЭЮЯабвгдежзийклмнопрстуфхцчшщьъыэюя0123456789".indexOf(nextChar)<0) break;
                        }
                        repaint();
                    }
                    break;
                case -61:
                    //move to previous word
                    if(keyHeld){
                        keyHeldRepeat=true;
                        // Moves back over a word and the separator before it, so in "foo bar" the
                        // cursor goes from 7 to 3.
                        if(cursorCol==0) moveLeft();
                        while(cursorCol>0){
                            char nextChar=((String)lines.elementAt(firstLine+cursorRow)).charAt(cursorCol-1);
                            moveLeft();
                            if("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzАБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЪЫЭЮЯабвгдежзийклмнопрстуфхцчшщьъыэюя0123456789".indexOf(nextChar)<0) break;
                        }
                        repaint();
                    }
                    break;
                case -60:
                    //move one page down
                    if(keyHeld){
                        keyHeldRepeat=true;
                        int availableViewHeight=viewHeight;
                        // One page is as many rows as fit in the full screen height, moved one
                        // line at a time so moveDown handles scrolling and the end of the text.
                        int rowsPerPage=availableViewHeight/rowHeight;
                        for(int i=0; i<rowsPerPage; i++) moveDown();
                        repaint();
                    }
                    break;
                case -59:
                    //move one page up
                    if(keyHeld){
                        keyHeldRepeat=true;
                        int availableViewHeight=viewHeight;
                        int rowsPerPage=availableViewHeight/rowHeight;
                        for(int i=0; i<rowsPerPage; i++) moveUp();
                        repaint();
                    }
                    break;
                case -1:
                    //delete word
                    if(keyHeld){
                        keyHeldRepeat=true;
                        while(cursorCol>0){
                            // Deletes the word before the cursor and the separator before it, so
                            // "foo bar" becomes "foo"; it stops at column 0 and never joins lines.
                            char nextChar=((String)lines.elementAt(firstLine+cursorRow)).charAt(cursorCol-1);
                            backspace();
                            if("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzАБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЪЫЭЮЯабвгдежзийклмнопрстуфхцчшщьъыэюя0123456789".indexOf(nextChar)<0) break;
                        }
                        repaint();
                    }
                    break;
                case '*':
                    //toggle line selection, starting at the current line
                    if(keyHeld){
                        keyHeldRepeat=true;
                        // Toggles selection mode and anchors the selection at the current line.
                        selecting=!selecting;
                        selectionStart=firstLine+cursorRow;
                        repaint();
                    }
                    break;
                case '#':
                    if(keyHeld){
                        keyHeldRepeat=true;
                        // A long '#' jumps to the end of the line from column 0, and to its start
                        // from anywhere else.
                        if(cursorCol==0) moveToLineEnd(); else moveToLineStart();
                        repaint();
                    }
                    break;
                case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
                    if(keyHeld){
                        keyHeldRepeat=true;
                        int tempKey=key-'0';
                        // A long digit press inserts the digit itself and commits it at once,
                        // skipping the multitap cycle.
                        insertChar((char)(tempKey+'0'));
                        commitMultitap();
                        repaint();
                    }
            }
        }
        //regardless of option selected, keep selection track
        selectionEnd=firstLine+cursorRow;
    }
    
    /**
     * At column 0 it wraps to the end of the previous line; at the start of the text it does
     * nothing.
     */
    private void moveLeft(){
        if(cursorCol>0){
            cursorCol--;
            ensureCursorVisible();
        }else if((firstLine+cursorRow)>0){
            moveUp();
            moveToLineEnd();
        }
    }
    
    /**
     * At the end of a line it wraps to the start of the next one; at the end of the text it does
     * nothing.
     */
    private void moveRight(){
        if(cursorCol<((String)lines.elementAt(firstLine+cursorRow)).length()){
            cursorCol++;
            ensureCursorVisible();
        }else if((firstLine+cursorRow)<lines.size()-1){
            // The column is reset before moveDown, so its clamp against the new line's length
            // keeps it at 0.
            moveToLineStart();
            moveDown();
        }
    }
    
    /**
     * Also scrolls so the end of the line sits 12 pixels from the right edge; a 300-pixel line on
     * a 240-pixel screen gives scrollX 72, and short lines give 0.
     */
    private void moveToLineEnd(){
        cursorCol=((String)lines.elementAt(firstLine+cursorRow)).length();
        scrollX=smallFont.stringWidth((String)lines.elementAt(firstLine+cursorRow))-getWidth()+3*4;
        if(scrollX<0) scrollX=0;
    }
    
    private void moveToLineStart(){
        cursorCol=0;
        scrollX=0;
    }
    
    /**
     * Moves the cursor up inside the screen, or scrolls the view when it is already on the top
     * row, then clamps the column to the new line's length.
     */
    private void moveUp(){
        //no action if no text
        if(lines.size()==0) return;
        //if at the top of the text, navigate to first character
        if((firstLine+cursorRow)==0){
            moveToLineStart();
            return;
        }
        if(cursorRow>0){
            cursorRow--;
        }else if(firstLine>0){
            firstLine--;
        }
        cursorCol=Math.min(((String)lines.elementAt(firstLine+cursorRow)).length(), cursorCol);
        ensureCursorVisible();
    }
    
    /**
     * Moves the cursor down inside the screen, or scrolls the view when it is on the bottom row;
     * on the last line it goes to the line end instead.
     */
    private void moveDown(){
        //no action if no text
        if(lines.size()==0) return;
        //if at the end of the text, navigate to last character
        if((firstLine+cursorRow)>=lines.size()-1){
            moveToLineEnd();
            return;
        }
        if(cursorRow<visibleRows-1){
            cursorRow++;
        }else if(firstLine+cursorRow<lines.size()){
            firstLine++;
        }
        cursorCol=Math.min(((String)lines.elementAt(firstLine+cursorRow)).length(), cursorCol);
        ensureCursorVisible();
    }
    
    /**
     * Keeps the cursor at least 24 pixels inside each edge: with cursorX 300 on a 240-pixel screen
     * and scrollX 0, scrollX becomes 84; it is never below 0.
     */
    private void ensureCursorVisible(){
        int cursorX=smallFont.stringWidth(((String)lines.elementAt(firstLine+cursorRow)).substring(0, cursorCol));
        if(cursorX<scrollX+24){
            scrollX=cursorX-24;
        }
        if(cursorX>scrollX+getWidth()-24){
            scrollX=cursorX-getWidth()+24;
        }
        if(scrollX<0) scrollX=0;
    }
    
    /**
     * Deletes the character before the cursor, or at column 0 joins this line onto the end of the
     * previous one.
     */
    private void backspace(){
        String line;
        // A pending multitap character is committed first, which moves the cursor past it, so
        // backspace removes that pending character.
        if(multitapTimer!=null) commitMultitap();
        if(cursorCol>0){
            line=(String)lines.elementAt(firstLine+cursorRow);
            String newLine=line.substring(0, cursorCol-1)+line.substring(cursorCol, line.length());
            lines.setElementAt(newLine, firstLine+cursorRow);
            cursorCol--;
        }else if(firstLine+cursorRow>0){
            // The line is saved before moveLeft changes the cursor line; the cursor ends at the
            // join point between the two old lines.
            line=(String)lines.elementAt(firstLine+cursorRow);
            moveLeft();
            lines.setElementAt(((String)lines.elementAt(firstLine+cursorRow))+line, firstLine+cursorRow);
            lines.removeElementAt(firstLine+cursorRow+1);
        }
        ensureCursorVisible();
    }
    
    /**
     * Ends the pending multitap character: it stops the timer, moves past the character or into
     * the new line after a split, and resets the multitap state.
     */
    public final void commitMultitap(){
        if(multitapTimer!=null){
            multitapTimer.cancel();
            multitapTimer=null;
        }
        if(multitapKey==1 && multitapIndex==1){
            //carry the leading spaces of this line over to the new line
            int actualCursorColumn=0;
            // The leading spaces of the line above are copied to the start of the new line, and
            // the cursor is placed after them, so two-space indentation carries over with the
            // cursor at column 2.
            String line=(String)lines.elementAt(firstLine+cursorRow);
            while(actualCursorColumn<line.length() && line.charAt(actualCursorColumn)==' ') actualCursorColumn++;
            String newLine=line.substring(0, actualCursorColumn)+(String)lines.elementAt(firstLine+cursorRow+1);
            lines.setElementAt(newLine, firstLine+cursorRow+1);
            moveDown();
            cursorCol=actualCursorColumn;
            ensureCursorVisible();
        }else moveRight();
        mergePending=false;
        keyHeld=false;
        multitapKey=-1;
        multitapIndex=-1;
        // One-shot upper case ends with this character; the all-upper mode stays on.
        if(caseMode<2) caseMode=0;
    }
    
    /**
     * Inserts at the cursor with the current case applied but leaves cursorCol unchanged, so the
     * caller must move past the character, usually through commitMultitap.
     */
    private void insertChar(char c){
        String line=(String)lines.elementAt(firstLine+cursorRow);
        String newLine=line.substring(0, cursorCol)+applyCase(c)+line.substring(cursorCol, line.length());
        lines.setElementAt(newLine, firstLine+cursorRow);
        ensureCursorVisible();
    }
    
    /**
     * Runs on the caller's thread and blocks until the editor is closed, always returning -4;
     * event callbacks only set flags that it polls every 64 ms.
     */
    final public int runMenuLoop(){
        while(!exitRequested){
            exitRequested=false;
            menuReset=false;
            menuRequested=false;
            selectedCommand=null;
            display.setCurrent(this);
            //loop while neither exit nor menu are requested
            while(!exitRequested && !menuRequested){
                try{
                    Thread.sleep(64);
                }catch(InterruptedException e){
                    //ignore
                }
            }
            if(menuRequested){
                selectedCommand=null;
                display.setCurrent(menu);
                //loop while menu is being navigated
                while(selectedCommand==null){
                    try{
                        Thread.sleep(64);
                    }catch(InterruptedException e2){
                        //ignore
                    }
                }
                // The Back command on the menu is created with priority 1, so a command with that
                // priority returns to the editor without acting on the list.
                if(selectedCommand.getPriority()==1) continue;
                switch(menu.getSelectedIndex()){
                    case 0:
                        //copy
                        if(selecting){
                            clipboard=new String[Math.abs(selectionEnd-selectionStart)+1];
                            if(selectionEnd>=selectionStart){
                                for(int i=selectionStart; i<=selectionEnd; i++){
                                    clipboard[i-selectionStart]=(String)lines.elementAt(i);
                                }
                            }else{
                                for(int i=selectionEnd; i<=selectionStart; i++){
                                    clipboard[i-selectionEnd]=(String)lines.elementAt(i);
                                }
                            }
                            selecting=false;
                        }
                        break;
                    case 1:
                        //paste
                        if(clipboard!=null){
                            for(int i=0; i<clipboard.length; i++){
                                // Each clipboard line is inserted at the cursor line and the
                                // cursor moves down past it, so the pasted lines keep their order
                                // above the line that held the cursor.
                                lines.insertElementAt(clipboard[i], firstLine+cursorRow);
                                moveDown();
                            }
                            selecting=false;
                        }
                        break;
                    case 2:
                        //clear
                        if(selecting){
                            if(selectionEnd>=selectionStart){
                                for(int i=selectionStart; i<=selectionEnd; i++){
                                    // The cursor is on selectionEnd here, so moving up once for
                                    // every removed line but the last brings it to selectionStart,
                                    // the index of the first removed line.
                                    lines.removeElementAt(selectionStart);
                                    if(i<selectionEnd) moveUp();
                                }
                            }else{
                                for(int i=selectionEnd; i<=selectionStart; i++){
                                    // For a backward selection the cursor is already on
                                    // selectionEnd, the lower index, so no cursor move is needed.
                                    lines.removeElementAt(selectionEnd);
                                }
                            }
                            if(lines.size()==0) lines.addElement("");
                            // The cursor is left on the index of the first removed line: past the
                            // end when the selection took the last line, and its column may pass
                            // the end of the line that now stands there.
                            if(firstLine+cursorRow==lines.size()) moveUp();
                            cursorCol=Math.min(((String)lines.elementAt(firstLine+cursorRow)).length(), cursorCol);
                            ensureCursorVisible();
                            selecting=false;
                        }else{
                            // With no selection the whole text becomes one empty line and the view
                            // returns to the top.
                            lines.removeAllElements();
                            lines.addElement("");
                            firstLine=0;
                            scrollX=0;
                            cursorRow=0;
                            cursorCol=0;
                        }
                        break;
                    case 3:
                        //save method
                        saveText();
                        break;
                    case 4:
                        //compile
                        saveText();
                        try{
                            // Saves first, then passes the folder and the name of the file on to
                            // the compiler; any exception it throws is discarded.
                            MP.compiler.compile(FileUtil.getParentPath(filePath), FileUtil.getFileName(filePath));
                        }catch(Exception e){
                            //ignore
                        }
                        break;
                    case 5:
                        //Save As
                        String newPath=Dialog.showTextInput("Сохранить как", "Введите путь:", filePath, 128, 0, "Сохр", "Отмена");
                        if(newPath!=null){
                            // Writes to the new path but restores the old one, so later saves
                            // still go to the file that was opened.
                            String savePath=filePath;
                            filePath=newPath;
                            saveText();
                            filePath=savePath;
                        }
                        break;
                    case 6:
                        //reopen
                        if(Dialog.showConfirm("Внимание", "Все несохраненные данные пропадут!", "Загр","Отмена")){
                            loadText();
                            // The reloaded text may be shorter: the cursor and the view go back to its start.
                            firstLine=0;
                            scrollX=0;
                            cursorRow=0;
                            cursorCol=0;
                            selecting=false;
                        }
                        break;
                    case 7:
                        //language FAQ
                        ProgramCompiler.listStdlibTypes();
                        break;
                    case 8:
                        //close
                        if(Dialog.showConfirm("Внимание", "Все несохраненные данные пропадут!", "Закр","Отмена")){
                            // Leaves only after confirmation, returning the same value as the exit
                            // key path.
                            return -4;
                        }
                        break;
                }
            }
        }
        return -4;
    }
    
    /**
     * When reading fails, the error message is loaded as the text, so the editor still opens with
     * one line.
     */
    private void loadText(){
        String fileText;
        //read text
        try{
            fileText=FileUtil.readUtf8(filePath);
        }catch(IOException e){
            fileText="java.lang.IOException: "+e.getMessage();
        }
        int lineStart=0, pos=0;
        lines=new Vector(64, 32);
        // Splits at each '\n' and strips trailing '\r' characters, so "a\r\nb\n" gives the lines
        // a, b and an empty last line.
        for(pos=fileText.indexOf('\n', 0); pos>=0; pos=fileText.indexOf('\n', lineStart)){
            String line=fileText.substring(lineStart, pos);
            while(line.endsWith("\r") || line.endsWith("\n")){
                line=line.substring(0, line.length()-1);
            }
            lines.addElement(line);
            lineStart=pos+1;
        }
        // Text after the last newline becomes the final line; an empty file or one ending in a
        // newline gets an empty final line, so lines is never empty.
        if(lineStart<fileText.length()){
            lines.addElement(fileText.substring(lineStart, fileText.length()));
        }else if(fileText.endsWith("\n") || lines.isEmpty()){
            lines.addElement("");
        }
    }
        
    /**
     * Joins the lines with '\n' and no newline after the last line, so loading and then saving
     * gives back the same text, apart from removed '\r' characters.
     */
    private void saveText(){
        String[] strings=new String[lines.size()];
        lines.copyInto(strings);
        StringBuffer buffer=new StringBuffer(7700);
        for(int i=0, lastLine=strings.length-1; i<lastLine; i++){
            buffer.append(strings[i]);
            buffer.append('\n');
        }
        // Relies on lines holding at least one element.
        buffer.append(strings[strings.length-1]);
        try{
            FileUtil.writeUtf8(filePath, buffer.toString());
        }catch(IOException e){
            Dialog.showAlert("Ошибка", "Невозможно сохранить данные", "Ок");
        }
    }
    
    /**
     * Moves the highlight one row up, clamped at 0; the view shifts up a row when the code leaves
     * the page.
     */
    private void scrollLeft(){
        charCode-=charColumns;
        if(charCode<0) charCode=0;
        if(charCode<mapTop) mapTop-=charColumns;
    }
    
    /**
     * Moves the highlight one row down, clamped at 65535; the view shifts down a row when the code
     * leaves the page.
     */
    private void scrollRight(){
        charCode+=charColumns;
        if(charCode>=65536) charCode=65535;
        if(charCode>=mapTop+charColumns*charRows) mapTop+=charColumns;
    }
    
    /**
     * In either upper-case mode, shifts Latin a..z and Cyrillic а..я down 32 code points, so 'b'
     * (98) becomes 'B' (66); other characters pass through unchanged.
     */
    private char applyCase(char original){
        if(caseMode>0){
            if(original>='a' && original<='z') original-=32;
            if(original>='а' && original<='я') original-=32;
        }
        return original;
    }
    
    private void specialCharCode(int offset){
        charCode+=offset;
        if(charCode<0) charCode=0;
        if(charCode>65535) charCode=65535;
        // Jumps the view so mapTop is aligned to a row start; the final page starts on the first
        // row start from which it still reaches 65535.
        mapTop=charCode/charColumns*charColumns;
        // With 20 columns and 15 rows, a page holds 300 codes, the limit is 65236, and mapTop
        // becomes 65240, the first row start whose page still reaches 65535.
        if(mapTop>=65536-charColumns*charRows){
            mapTop=(65536-charColumns*charRows+charColumns-1)/charColumns*charColumns;
        }
    }

    /**
     * Only stores the command; runMenuLoop polls selectedCommand and acts on it.
     */
    public final void commandAction(Command c, Displayable d){
        selectedCommand=c;
    }
}
