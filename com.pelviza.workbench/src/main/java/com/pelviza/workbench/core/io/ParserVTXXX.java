/*
 * Turns raw bytes read from a VT-style terminal stream into display text. Each call prepends bytes
 * held back by the previous call, decodes them and normalizes line endings. It then runs a fixed
 * chain of filters that strip or apply control codes (NUL, BEL, backspaces, cursor moves,
 * erase-down, display attributes and other ESC commands), recording what was seen as flags on a
 * StringWrapper. Text from the first ESC still left after filtering is kept in store and prefixed
 * to the next call, so a sequence split across two reads is parsed whole. While state is
 * STATE_DOWN, STATE_UP or STATE_TAB, output is held back until the raw input ends with ESC[J. The
 * filters share the pattern and matcher fields, and several read the matcher a preceding helper
 * left behind, so their call order matters.
 */
package com.pelviza.workbench.core.io;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserVTXXX {
	
	//**************************************************************
	// Constants.
	//**************************************************************
	
	private static final int STATE_ASCII = 0;
	private static final int STATE_LEFT = 1;
	private static final int STATE_RIGHT = 2;
	private static final int STATE_UP = 3;
	private static final int STATE_DOWN = 4;
	private static final int STATE_HOME = 5;
	private static final int STATE_END = 6;
	private static final int STATE_TAB = 7;
	
	/**
	 * Regex sources for the control codes the filters remove. \e is ESC (0x1B), \a is BEL (0x07)
	 * and \x08 is backspace; a (\d{0,3}) group holds the count of a cursor move, which may be
	 * absent.
	 */
	private final String FORMAT_ERASE_DOWN = "(\\e)\\[[J]";
	private final String FORMAT_BACKWARD_CURSOR = "(\\e)\\[(\\d{1,3})[D]";
	private final String FORMAT_DISPLAY_ATTR = "(\\e)\\[(\\d{1,2}\\;)*(\\d{1,2}){1}[m]";
	private final String FORMAT_BELL = "(\\a)";
	private final String FORMAT_ESC = "(\\e)";
	private final String FORMAT_BACK_SPACE = "(\\x08\\x20\\x08)";
	private final String FORMAT_DEL_ST1 = "(\\x08{1,3})[^\\x20]";
	private final String FORMAT_DEL_ST = "(\\x08)";
	private final String FORMAT_CURSOR_UP = "(\\e)\\[(\\d{0,3})[A]";
	private final String FORMAT_CURSOR_FORWARD = "(\\e)\\[(\\d{0,3})[C]";
	private final String FORMAT_NULL_CHAR = "(\\x00)";
	
	
	private final String FORMAT_ERASES_END_LINE = "(\\e)\\[[K]";
	
	private final String FORMAT_SET_CURSOR_HOME = "(\\e)\\[[H]";
	
	private final String FORMAT_RESET_DEVICE = "(\\e)c";
	
	private final String FORMAT_SET_MODE = "(\\e)\\[((\\?)?\\d{1,2})[h]";
	private final String FORMAT_RESET_MODE = "(\\e)\\[((\\?)?\\d{1,2})[l]";
	private final String FORMAT_G0 =  "(\\e)\\([a-zA-Z]";
	private final String FORMAT_G1 = "(\\e)\\)[a-zA-Z]";
	
	private final String FORMAT_CURSOR_DOWN = "(\\e)\\[(\\d{0,3})[B]";
	private final String FORMAT_BACK_CURSOR = "(\\e)\\[[D]";
	private final String FORMAT_SUPR_KEY ="(\\e)\\[(3~)";
	private final String FORMAT_HOME_KEY ="(\\e)\\[(1~)";
	private final String FORMAT_END_KEY ="(\\e)\\[(4~)";
	
	
		
	/**
	 * Line-ending forms folded to a single LF: LINE_FEED_1 is LF CR, LINE_FEED_2 is CR LF,
	 * LINE_FEED_3 is CR CR LF and LINE_FEED_4 is CR LF CR.
	 */
	private static final String LINE_FEED = new String(new char[]{ 0x0A });
	private static final String CARRIAGE_RETURN = new String(new char[]{ 0x0D });
	private static final String LINE_FEED_1 = LINE_FEED + CARRIAGE_RETURN;
	private static final String LINE_FEED_2 = CARRIAGE_RETURN + LINE_FEED;
	private static final String LINE_FEED_3 = CARRIAGE_RETURN + LINE_FEED_2;
	private static final String LINE_FEED_4 = LINE_FEED_2 + CARRIAGE_RETURN;
	
	/**
	 * Bytes held back from the previous call: an unfinished escape sequence, a lone CR or a whole
	 * held screen update. They are prepended to the next buffer and then cleared.
	 */
	private byte[] store = null;
	/**
	 * Prefixed to the answer in parserEcho when non-empty, and cleared there.
	 */
	private String echo = null;
	
	//**************************************************************
	// Instance variables.
	//**************************************************************
	private Pattern pattern;
	/**
	 * Shared by all filters. Each helper compiles its pattern into these fields, and
	 * parserEraseDown, parserBackwardCursor, parserCursorUp and parserCursorForward read match
	 * positions from the matcher a helper just left.
	 */
	private Matcher matcher;
	/**
	 * Only STATE_DOWN, STATE_UP and STATE_TAB change behaviour. While one of them is set, output
	 * is held back until an ESC[J arrives; the parse methods set it back to STATE_ASCII when that
	 * happens or on a bare BEL.
	 */
	private int state = STATE_ASCII;
	/**
	 * Whole decoded input of the current call, before filtering; the state checks test this rather
	 * than the filtered text or a single group.
	 */
	private String oldAnswer;
	
	//Auxiliar variable that is used in parservtxxx() and parser()
	// to process the case of the line being divided by the CR (13).
	private boolean saveLast = false;
	
	/**
	 * Switches the parser into a held mode; the value is only ever compared against the STATE_
	 * constants.
	 */
	public void setState(int state){
		this.state = state;
	}
	
	/**
	 * Parses one read as a single block and returns one wrapper. Only the first size bytes of
	 * buffer are used, so size must not exceed its length.
	 */
	public StringWrapper parservtxxx1(byte[] buffer,int size){
		byte[] answer;
				
		int end = -1;
		
		// Prepend the held-back bytes so an escape sequence cut by the previous read is matched
		// whole.
		if(store != null && store.length > 0){
			answer = new byte[store.length + size];
			for(int k = 0;k < store.length;k++)
				answer[k] = store[k];
			for(int k = 0;k<size;k++)
				answer[k + store.length] = buffer[k];
			
			size = answer.length;
		}else{
			answer = new byte[size];
			for(int k = 0;k < size;k++)
				answer[k] = buffer[k];
		}
		store = null;
		
		
			// Decoded with the platform default charset.
			oldAnswer = new String(answer);
		
		StringWrapper newAnswer = new StringWrapper(oldAnswer);
		
		
		// LF CR is folded before CR LF. Since each form gets a single pass, CR CR LF comes out as
		// CR LF here.
		newAnswer.setString(newAnswer.getString().replaceAll(LINE_FEED_1, LINE_FEED));
		newAnswer.setString(newAnswer.getString().replaceAll(LINE_FEED_2, LINE_FEED));
		
		// BEL handling must run before the backspace filters, because it looks at a backspace
		// right after the BEL. parserBackwardCursor1 runs after parserBell and parserEraseDown1
		// because it reads the flags they set.
		parserNullChars(newAnswer);
		parserBell(newAnswer);
		parseBackSpace(newAnswer);
		parserDelSt(newAnswer);
		parserCursorUp(newAnswer);
		parserCursorForward(newAnswer);
		parserEraseDown1(newAnswer);
		parserBackwardCursor1(newAnswer);
		parseCursorHome(newAnswer);
		parserDisplayAttr(newAnswer);
		parseMoreEscCmds(newAnswer);
		
		int position = -1;

		// Checked on the raw input. In a held state, a BEL with no ESC[J and no cursor move ends
		// the hold and returns the filtered text as is.
		position = indexOfEraseDown(oldAnswer);
		if(position == -1 && (this.state == STATE_DOWN || this.state == STATE_UP || this.state == STATE_TAB) && newAnswer.getBell()){
			if(this.hasBackwardCursor(oldAnswer) || this.hasCursorUp(oldAnswer) || this.hasCursorForward(oldAnswer))
				;
			else{
				this.state = STATE_ASCII;
				return newAnswer;
			}
		}
			// Still held and no ESC[J yet: keep the whole raw input, including what was just
			// prepended, and return empty text.
			if(position == -1 && (this.state == STATE_DOWN || this.state == STATE_UP || this.state == STATE_TAB)){
				store = oldAnswer.getBytes();
				newAnswer = new StringWrapper("");
				return newAnswer;			
			}else
				if (position != -1 && (this.state == STATE_DOWN || this.state == STATE_UP || this.state == STATE_TAB)){
					// ESC[J was seen but more output follows it, so holding continues; only input
					// ending exactly in ESC[J releases the hold.
					if(!hasLastEraseDown(oldAnswer)){
						store = oldAnswer.getBytes();
						newAnswer = new StringWrapper("");	
						return newAnswer;
					}
					this.state = STATE_ASCII;					
				}
		
		// Keep a remaining (incomplete) escape sequence for the next call.
		pattern = Pattern.compile(FORMAT_ESC);
		matcher = pattern.matcher(newAnswer.getString());
		if(matcher.find()){
			// Everything from the first ESC the filters left onward is stored. For example, "ab
			// ESC[1" returns "ab" and stores "ESC[1".
			end = matcher.start();
			store = newAnswer.getString().substring(end).getBytes();
			newAnswer.setString(newAnswer.getString().substring(0,end));
			return newAnswer;
		}
	
		return newAnswer;
	}
	
	
	
	
	
	/**
	 * Works like parservtxxx1 but splits the filtered text at each CR, parses each group through
	 * parser and returns one wrapper per group in order. Empty input yields an empty array.
	 */
	public StringWrapper[] parservtxxx(byte[] buffer,int size){
		byte[] answer;
		
		if(store != null && store.length > 0){
			answer = new byte[store.length + size];
			for(int k = 0;k < store.length;k++)
				answer[k] = store[k];
			for(int k = 0;k<size;k++)
				answer[k + store.length] = buffer[k];
			
			size = answer.length;
		}else{
			answer = new byte[size];
			for(int k = 0;k < size;k++)
				answer[k] = buffer[k];
		}
		store = null;
		
		
			oldAnswer = new String(answer);
		
		StringWrapper newAnswer = new StringWrapper(oldAnswer);
		
		// NULs are stripped first so one between CR and LF does not stop them folding.
		parserNullChars(newAnswer);
		// Longer endings are folded first so CR CR LF becomes LF. Folding CR LF first would leave
		// CR LF, whose CR would then open a group of its own.
		newAnswer.setString(newAnswer.getString().replaceAll(LINE_FEED_3, LINE_FEED));
		newAnswer.setString(newAnswer.getString().replaceAll(LINE_FEED_4, LINE_FEED));
		newAnswer.setString(newAnswer.getString().replaceAll(LINE_FEED_1, LINE_FEED));
		newAnswer.setString(newAnswer.getString().replaceAll(LINE_FEED_2, LINE_FEED));
		
		
		String string = newAnswer.getString();
		// Number of groups: one per CR, plus one for any text before the first CR.
		int count = 0;
		for (int i = 0; i < string.length(); i++) {
			if(string.charAt(i) == 0x0D){
				count++;
			}		
		}
		
		if(string.indexOf(0x0D) == string.length())
			saveLast = true;
		else
			saveLast = false;
		
		// Example: "ab CR cd CR ef" has two CRs and does not start with CR, giving three groups:
		// "ab", "CR cd" and "CR ef". A trailing CR forms a group of its own.
		if(string.length() > 0 && string.charAt(0) != 0x0D)
			count++;
		
		// Split the text into groups, each one starting at a CR.
		String[] groups = new String[count];
		for (int i = 0; i < count; i++) {
			// Searching from index 1 skips the CR that starts the current remainder, so each group
			// after the first begins with its CR.
			int r_index = string.indexOf(0x0D, 1);
			if (r_index == -1){
				groups[i] = string;
				break;
			}else{
				groups[i] = string.substring(0, r_index);
				string = string.substring(r_index);
			}
		}
		
		StringWrapper[] strings = new StringWrapper[count];
		
		// Once a group keeps an unfinished tail, the later groups are kept after it so the
		// output stays in order.
		boolean held = false;
		// store is compared by reference: parser assigns a new array whenever it keeps something,
		// so a changed reference means this group left a tail. A lone CR group does not stop later
		// groups being parsed, and neither does a tail as long as the whole raw input (a held
		// screen update).
		for(int i=0;i<count;i++){
			if(held){
				store = (new String(store) + groups[i]).getBytes();
				strings[i] = new StringWrapper("");
				continue;
			}
			byte[] before = store;
			strings[i] = parser(new StringWrapper(groups[i]));
			held = store != before && !groups[i].equals(CARRIAGE_RETURN) && store.length < oldAnswer.getBytes().length;
		}
		
		return strings;
	}
	
	/**
	 * Filters one CR-started group with the same chain and hold rules as parservtxxx1, except that
	 * the hold without any ESC[J is not applied. A group that is just CR is stored as one byte and
	 * returns empty, so the next read can fold it with the LF that follows.
	 */
	private StringWrapper parser(StringWrapper newAnswer){
		
		if(newAnswer.getString().equals(CARRIAGE_RETURN)){
			store = new byte[1];
			store[0] = newAnswer.getString().getBytes()[newAnswer.getString().length() - 1];
			newAnswer.setString("");
		}else{
			
			int end = -1;
			parserBell(newAnswer);
			parseBackSpace(newAnswer);
			parserDelSt(newAnswer);
			parserCursorUp(newAnswer);
			parserCursorForward(newAnswer);
			parserEraseDown1(newAnswer);		
			parserBackwardCursor1(newAnswer);
			parseCursorHome(newAnswer);
			parserDisplayAttr(newAnswer);
			parseMoreEscCmds(newAnswer);
			
			int position = -1;

			// Uses oldAnswer, the whole read, so every group of one call sees the same result.
			position = indexOfEraseDown(oldAnswer);
			if(position == -1 && (this.state == STATE_DOWN || this.state == STATE_UP || this.state == STATE_TAB) && newAnswer.getBell()){
				if(this.hasBackwardCursor(oldAnswer) || this.hasCursorUp(oldAnswer) || this.hasCursorForward(oldAnswer)){
					;
				}else{
					this.state = STATE_ASCII;
					return newAnswer;
				}
			}
					
				if (position != -1 && (this.state == STATE_DOWN || this.state == STATE_UP || this.state == STATE_TAB)){
					if(!hasLastEraseDown(oldAnswer)){
						store = oldAnswer.getBytes();
						newAnswer = new StringWrapper("");	
						return newAnswer;
					}
					this.state = STATE_ASCII;					
				}
		
				pattern = Pattern.compile(FORMAT_ESC);
				matcher = pattern.matcher(newAnswer.getString());
				if(matcher.find()){
					end = matcher.start();
					
					// When saveLast is set and a CR follows the ESC, the cut moves to that CR;
					// saveLast is cleared after the first cut.
					if(saveLast && newAnswer.getString().indexOf(0x0D) > end)
						end = newAnswer.getString().indexOf(0x0D);
				
					saveLast = false;
					
					store = newAnswer.getString().substring(end).getBytes();
					newAnswer.setString(newAnswer.getString().substring(0,end));	
				}
			}
		return newAnswer;
	}
	
	/**
	 * Removes every NUL character.
	 */
	public void parserNullChars(StringWrapper answer){
		pattern = Pattern.compile(FORMAT_NULL_CHAR);
		matcher = pattern.matcher(answer.getString());
		if(matcher.find())
			answer.setString(matcher.replaceAll(""));
	}
	
	/**
	 * Drops BEL and its local effects, and records whether one was found. Only the first BEL
	 * decides the special cases: at the very end it is cut off. Followed by a backspace, that
	 * backspace is removed. Followed by ESC in text longer than five, everything from that ESC up
	 * to the next CR goes, so "ab BEL ESC[K CR xy" becomes "ab CR xy". Every BEL is then removed.
	 */
	public boolean parserBell(StringWrapper answer){
		pattern = Pattern.compile(FORMAT_BELL);
		matcher = pattern.matcher(answer.getString());
		boolean bell = matcher.find();
		if(bell){

			if(matcher.start() == answer.getString().length() - 1){
				answer.setString(answer.getString().substring(0,matcher.start()));
				matcher = pattern.matcher(answer.getString());
			}
			else
				if(answer.getString().length() > 2 && answer.getString().charAt(matcher.start() + 1) == 0x08){
						answer.setString(answer.getString().substring(0,matcher.start() + 1) + answer.getString().substring(matcher.start() + 2));
						matcher = pattern.matcher(answer.getString());
				}else if(answer.getString().length() > 5 && answer.getString().charAt(matcher.start() + 1) == 0x1b){	
					String s = answer.getString().substring(0,matcher.start() + 1);
					if(answer.getString().indexOf(CARRIAGE_RETURN, matcher.start()) != -1)
						s += answer.getString().substring(answer.getString().indexOf(CARRIAGE_RETURN, matcher.start()));
					answer.setString(s);
					matcher = pattern.matcher(answer.getString());
				}
					
			
			answer.setString(matcher.replaceAll(""));
		}
		answer.setBell(bell);
		return bell;
	}
	
	/**
	 * Removes display attribute sequences with one or more one- or two-digit parameters, such as
	 * ESC[0;32m. ESC[m without a parameter does not match.
	 */
	public void parserDisplayAttr(StringWrapper answer){
		pattern = Pattern.compile(FORMAT_DISPLAY_ATTR);
		matcher = pattern.matcher(answer.getString());
		if(matcher.find())
			answer.setString(matcher.replaceAll(""));
	}
	
	public void parseCursorHome(StringWrapper answer){
		pattern = Pattern.compile(FORMAT_SET_CURSOR_HOME);
		matcher = pattern.matcher(answer.getString());
		if(matcher.find())
			answer.setString(matcher.replaceAll(""));
	}
	
	/**
	 * Removes other ESC commands and key sequences outright, ignoring their effect. ESC[D without
	 * a count is removed here, since the counted form is handled by parserBackwardCursor1.
	 */
	public void parseMoreEscCmds(StringWrapper answer){
		answer.setString(deleteCmd(answer.getString(),FORMAT_RESET_DEVICE));
		answer.setString(deleteCmd(answer.getString(),FORMAT_SET_MODE));
		answer.setString(deleteCmd(answer.getString(),FORMAT_RESET_MODE));
		answer.setString(deleteCmd(answer.getString(),FORMAT_G0));
		answer.setString(deleteCmd(answer.getString(),FORMAT_G1));
		answer.setString(deleteCmd(answer.getString(),FORMAT_CURSOR_DOWN));
		answer.setString(deleteCmd(answer.getString(),FORMAT_BACK_CURSOR));
		answer.setString(deleteCmd(answer.getString(),FORMAT_SUPR_KEY));
		answer.setString(deleteCmd(answer.getString(),FORMAT_HOME_KEY));
		answer.setString(deleteCmd(answer.getString(),FORMAT_END_KEY));
		
		answer.setString(deleteCmd(answer.getString(),FORMAT_ERASES_END_LINE));
	}
	
	/**
	 * Returns string with every match of format removed, or unchanged if none; overwrites the
	 * shared pattern and matcher.
	 */
	private String deleteCmd(String string,String format){
		pattern = Pattern.compile(format);
		matcher = pattern.matcher(string);
		if(matcher.find())
			return matcher.replaceAll("");
		else
			return string;
	}
	
	/**
	 * Removes all ESC[J through the matcher left by indexOfEraseDown. The flag is cleared for text of
	 * several lines with no leading deletes that does not start with ESC.
	 */
	public boolean parserEraseDown(StringWrapper answer){
		boolean erase_down = indexOfEraseDown(answer.getString()) != -1;
		if(erase_down){
			String lines = answer.getString();
		    StringTokenizer tokenizer = new StringTokenizer( lines, LINE_FEED );
		    
		    // A single line keeps the flag. StringTokenizer treats a run of LFs as one separator,
		    // so empty lines are not counted.
		    if(tokenizer.countTokens() == 1)
		    	erase_down = true;
		    else
		    	if (tokenizer.countTokens() > 1 && !answer.getDelST() && answer.getString().charAt(0) != 0x1b)
		    		erase_down = false;
			answer.setString(matcher.replaceAll(""));
		}
		answer.setEraseDown(erase_down);
		return erase_down;
	}
	
	/**
	 * Splits on ESC[J; split drops trailing empty parts, so text ending in ESC[J gives one part
	 * and is left as is. With more parts, only the part before the last one is kept, followed by
	 * ESC[J: "a ESC[J b" becomes "a ESC[J". parserEraseDown then removes the ESC[J and sets the
	 * flag.
	 */
	public boolean parserEraseDown1(StringWrapper answer){
		String[] tokens = answer.getString().split(FORMAT_ERASE_DOWN);
		if(tokens.length > 1){
			answer.setString(tokens[tokens.length - 2] + (char)0x1b + "[J");
			if(!answer.getString().endsWith((char)0x1b + "[J"))
				answer.setString(answer.getString() + tokens[tokens.length - 1]);
		}
		return parserEraseDown(answer);
	}
	
	/**
	 * Returns where the first ESC[J starts, or -1. The matcher it leaves is used by
	 * parserEraseDown.
	 */
	private int indexOfEraseDown(String answer){
		pattern = Pattern.compile(FORMAT_ERASE_DOWN);
		matcher = pattern.matcher(answer);
		int position = -1; 	
		if(matcher.find())
			position = matcher.start();
		return position;		
	}
	
	private boolean hasLastEraseDown(String answer){
		return answer.endsWith((char)0x1b + "[J");		
	}
	
	/**
	 * Applies a counted backward move by deleting characters before it, expecting text that ends
	 * at the sequence, as parserBackwardCursor1 passes it. For "abcde ESC[2D" the position is 5
	 * and the count 2, giving "abc". If the count exceeds the characters present, the text becomes
	 * empty and the shortfall is kept: "x ESC[2D" leaves 1. With BEL or erase-down flagged, the
	 * sequence is only removed.
	 */
	public boolean parserBackwardCursor(StringWrapper answer){
		int num = 0;
		boolean back_cursor = hasBackwardCursor(answer.getString());
		if(back_cursor && !answer.getBell() && !answer.getEraseDown()){
			int position = matcher.start();
			// The digits sit between "ESC[" and the final D; the pattern requires at least one, so
			// this parse has digits to read.
			num = new Integer(answer.getString().substring(matcher.start() + 2 , matcher.end() - 1));
			if(position >= num){
				answer.setString(answer.getString().substring(0,position - num));
				num = 0;
				back_cursor = false;
			}else{
				answer.setString("");
				num -= position;
				back_cursor = true;
			}
			matcher = pattern.matcher(answer.getString());
			answer.setString(matcher.replaceAll(""));
			
		} else if((back_cursor && answer.getBell()) || (back_cursor && answer.getEraseDown())){
			answer.setString(matcher.replaceAll(""));
			back_cursor = false;
		}
				
		
		answer.setBackCursor(back_cursor, num);
		return back_cursor;
	}
	
	private boolean hasBackwardCursor(String answer){
		pattern = Pattern.compile(FORMAT_BACKWARD_CURSOR);
		matcher = pattern.matcher(answer);
		return matcher.find(); 
	}
	
	/**
	 * Cuts the text just after each counted backward move and feeds each piece to
	 * parserBackwardCursor, so a move erases only text of its own piece. "abc ESC[1D x ESC[2D y"
	 * gives "ab", then "" and then "y", joined to "aby". The flags left in answer are those of the
	 * last piece.
	 */
	public void parserBackwardCursor1(StringWrapper answer){
		int end = 0;
		String st = answer.getString();
		StringBuffer buffer = new StringBuffer();
		while((end  = findBackwardCursor(st)) > -1){
			answer.setString(st.substring(0, end));
			parserBackwardCursor(answer);
			st = st.substring(end);
			buffer.append(answer.getString());
			answer.setString(st);
		}
		if(buffer != null && buffer.length() > 0)
			answer.setString(buffer.append(st).toString());
	}
	
	/**
	 * Returns the index just past the first ESC[nD, or -1.
	 */
	private int findBackwardCursor(String string){
		pattern = Pattern.compile(FORMAT_BACKWARD_CURSOR);
		matcher = pattern.matcher(string);
		boolean find = matcher.find();
		if(find)
			return matcher.end();
		else
			return -1;
	}
	
	/**
	 * Applies each backspace by removing it and the character before it, rescanning after each
	 * change: "ab BS c" becomes "ac". Backspaces at the very start have nothing to erase here, so
	 * they are removed and counted: "BS BS x" gives "x" with count 2.
	 */
	public boolean parserDelSt(StringWrapper answer){
		boolean delST = false;
		int num = 0;
		pattern = Pattern.compile(FORMAT_DEL_ST);
		matcher = pattern.matcher(answer.getString());
		while(matcher.find()){
			int start = matcher.start();
			if(start > 0){
						answer.setString(answer.getString().substring(0,start - 1) + answer.getString().substring(start + 1));	
			}else{
					delST = true;
					num++;
					answer.setString(matcher.replaceFirst(""));
				}
			matcher = pattern.matcher(answer.getString());
			}
		answer.setDelST(delST,num);
		return delST;
	}
	
	/**
	 * Same loop for BS SP BS. Inside the text it removes the preceding character and only the
	 * first BS, leaving SP BS for parserDelSt, run next: "ab BS SP BS" becomes "a SP BS", then
	 * "a". At the start the whole triple is removed and counted.
	 */
	public boolean parseBackSpace(StringWrapper answer){
		boolean back = false;
		int num = 0;
		pattern = Pattern.compile(FORMAT_BACK_SPACE);
		matcher = pattern.matcher(answer.getString());
		while(matcher.find()){
			int start = matcher.start();
			if(start > 0){
						answer.setString(answer.getString().substring(0,start - 1) + answer.getString().substring(start + 1));
			}else{
					back = true;
					num++;
					answer.setString(matcher.replaceFirst(""));
				}
			matcher = pattern.matcher(answer.getString());
			}
		answer.setBackspace(back, num);
		return back;
	}
	
	
	/**
	 * Reads the count of the first ESC[nA. An empty count throws NumberFormatException and is
	 * recorded as 0; all such sequences are then removed.
	 */
	public boolean parserCursorUp(StringWrapper answer){
		boolean cursor_up = hasCursorUp(answer.getString());
		int num = 0;
		if(cursor_up){
			try{
				num = new Integer(answer.getString().substring(matcher.start() + 2 , matcher.end() - 1));
			}catch (NumberFormatException e){
				num = 0;
			}
			answer.setString(matcher.replaceAll(""));
		}
		answer.setCursorUp(cursor_up, num);
		return cursor_up;
	}
	
	private boolean hasCursorUp(String answer){
		pattern = Pattern.compile(FORMAT_CURSOR_UP);
		matcher = pattern.matcher(answer);
		return matcher.find(); 
	}
	
	/**
	 * Same as parserCursorUp, for ESC[nC.
	 */
	public boolean parserCursorForward(StringWrapper answer){
		boolean cursor_forward = hasCursorForward(answer.getString());
		int num = 0;
		if(cursor_forward){
			try{
				num = new Integer(answer.getString().substring(matcher.start() + 2 , matcher.end() - 1));
			}catch (NumberFormatException e){
				num = 0;
			}
			answer.setString(matcher.replaceAll(""));
		}
		answer.setCursorForward(cursor_forward, num);
		return cursor_forward;
	}
	
	private boolean hasCursorForward(String answer){
		pattern = Pattern.compile(FORMAT_CURSOR_FORWARD);
		matcher = pattern.matcher(answer);
		return matcher.find(); 
	}
	
	/**
	 * Removes the echo of command from answer. If the text before the first CR equals command
	 * without its last character, the text from two characters past that CR is returned. For
	 * command "ls\n", "ls CR LF out" gives "out". A mismatch, no CR, or nothing after the CR
	 * returns answer unchanged.
	 */
	public String parserEcho(String answer,String command){
		boolean withoutEcho = false;
		
		if(command != null && answer != null && ! withoutEcho){
			if(echo != null && echo.length() > 0)
				answer = echo + answer;
			echo = null;
			
			for(int i = 0;i<answer.length();i++){
				if(answer.charAt(i) == 0x0D){
					if(command.substring(0,command.length() - 1).compareTo(answer.substring(0,i)) == 0){
						withoutEcho = true;
						if(answer.length() >= i+2)
							return answer.substring(i + 2);
						break;
					}else{
						withoutEcho = true;
						break;
					}
				}
			}
			withoutEcho = false;
		}
		return answer;
	}
}
