/*
 * Single shared holder of read-aloud state: the lines being spoken, the current Sentence, and a
 * speak status meant to hold SPEAK_STATUS_ON or SPEAK_STATUS_OFF.
 */
package com.iflytek.business.content.readtext;

import java.util.Vector;

public class ReadSpeaker {
	ReadSpeaker (){}
	
	/**
	 * The JVM initializes the holder on the first getInstance call, so the instance is created
	 * lazily and once; the package-private constructor still lets same-package code build others.
	 */
	private static class SingletonHolder {
		static final ReadSpeaker INSTANCE = new ReadSpeaker();

		private SingletonHolder() {
		}
	}
	
	public static ReadSpeaker getInstance(){
		return SingletonHolder.INSTANCE;
	}
	public static final int SPEAK_STATUS_ON = 1;
	public static final int SPEAK_STATUS_OFF = 0;
	
	private Vector<ReadTextLine> readTextLines;
	private Sentence sentence;
	private int speakStatus;
	
	public Vector<ReadTextLine> getReadTextLines() {
		return readTextLines;
	}
	public Sentence getSentence() {
		return sentence;
	}
	public int getSpeakStatus() {
		return speakStatus;
	}
	public void setReadTextLines(Vector<ReadTextLine> readTextLines) {
		this.readTextLines = readTextLines;
	}
	public void setSentence(Sentence sentence) {
		this.sentence = sentence;
	}
	public void setSpeakStatus(int speakStatus) {
		this.speakStatus = speakStatus;
	}
}
