/*
 * Carries one piece of parsed terminal text together with the flags and counts the parser filters
 * set on it. A caller can thus read both the remaining text and which control codes were removed.
 * The backward-move, backspace and delete count getters return their value only while their flag
 * is set, otherwise 0; getFirstDelPosition returns -1 in that case.
 */
package com.pelviza.workbench.core.io;

public class StringWrapper {
	
	String string;
	boolean bell;
	boolean back_cursor;
	boolean erase_down;
	boolean backspace;
	boolean delST;
	boolean cursor_up;
	boolean cursor_forward;
	/**
	 * back_num is the part of a backward cursor move left over after erasing all text before it.
	 */
	int back_num;
	int del_num;
	/**
	 * backs counts BS SP BS triples at the start of the text, and del_num counts leading single
	 * backspaces.
	 */
	int backs;
	int delPosition;
	int cursor_up_num;
	int cursor_forward_num;
	
	public StringWrapper(){
		string = new String();
		bell = false;
		back_cursor = false;
		erase_down = false;
		backspace = false;
		delST = false;
		cursor_up = false;
		back_num = 0;
		del_num = 0;
		backs = 0;
		delPosition = 0;
		cursor_up_num = 0;
	}
	
	/**
	 * Fields not assigned here start at Java's defaults of false and 0.
	 */
	public StringWrapper(String string){
		this.string = string;
		bell = false;
		back_cursor = false;
		erase_down = false;
		backspace = false;
		delST = false;
		back_num = 0;
		del_num = 0;
		backs = 0;
		delPosition = 0;
	}
	
	public String getString(){
		return string;
	}
	
	public void setString(String string){
		this.string = string;
	}
	
	public void setBell(boolean bell){
		this.bell = bell;
	}
	
	public void setBackCursor(boolean back,int num){
		back_cursor = back;
		back_num = num;
	}
	
	public void setEraseDown(boolean erase){
		erase_down = erase;
	}
	
	public void setBackspace(boolean backspace,int backs){
		this.backspace = backspace;
		this.backs = backs;
	}
	
	public void setDelST(boolean delST,int num){
		this.delST = delST;
		del_num = num;
	}
	
	public void setFirstDelPosition(int position){
		delPosition = position;
	}
	
	public void setCursorUp(boolean cursorUp, int cursorUpNum) {
		this.cursor_up = cursorUp;
		this.cursor_up_num = cursorUpNum;
	}
	
	public void setCursorForward(boolean cursorForward, int cursorForwardNum) {
		this.cursor_forward = cursorForward;
		this.cursor_forward_num = cursorForwardNum;
	}
	
	public boolean getBell(){
		return bell;
	}
	
	public boolean getBackCursor(){
		return back_cursor;
	}
	
	public boolean getEraseDown(){
		return erase_down;
	}
	
	public boolean getBackSpace(){
		return backspace;
	}
	
	public boolean getDelST(){
		return delST;
	}
	
	public int getFirstDelPosition(){
		if(getDelST())
			return delPosition;
		else
			return -1;
	}
	
	public int getBacks(){
		if(getBackCursor())
			return back_num;
		else
			return 0;
	}
	
	public int getBackSpacesNum(){
		if(getBackSpace())
			return backs;
		else
			return 0;
	}
	
	public int getNumDels(){
		if(getDelST())
			return del_num;
		else
			return 0;
	}
	
	public boolean getCursorUp() {
		return cursor_up;
	}

	public int getCursorUpPositions() {
		return cursor_up_num;
	}
	
	public boolean getCursorForward() {
		return cursor_forward;
	}
	
	public int getCursorForwardPositions() {
		return cursor_forward_num;
	}
	
	/**
	 * Leaves the wrapper unchanged when its text is null.
	 */
	public void appendString(String toAppend){
		if(this.string != null){
			String string = this.string;
			this.string = string + toAppend;
		}
	}
}
