/*
 * Measures elapsed wall-clock milliseconds from one shared instance: since its creation, since the
 * last count point, and since each keyed event began. Construction records a creation stamp string
 * and the start time. onEventBegin stores a start Date per key, getEventDuration subtracts it from
 * the current time, and removeEvent drops it. getCastTimes returns 0 until setCountPoint has been
 * called once. The per-key map is a plain HashMap shared by every caller of getInstance.
 */
package com.iflytek.util.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventLog {
	private String sequence;
	private StringBuilder sb;
	private Date start;
	private Date timePoint;
	private Map<String, Date> map;

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
	 * makes that construction happen once.
	 */
	private static class SingletonHolder {
		static final EventLog INSTANCE = new EventLog();

		private SingletonHolder() {
		}
	}

	EventLog() {
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmssSSS",Locale.CHINA);
		// The pattern yields a 15-digit string running from a two-digit year down to milliseconds.
		sequence = df.format(System.currentTimeMillis());
		sb = new StringBuilder();
		start = Calendar.getInstance().getTime();
		map = new HashMap<String, Date>();
	}

	public static EventLog getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public boolean containsEvent(String evenKey) {
		return map.containsKey(evenKey);
	}

	public long getCastTimes() {
		if (timePoint == null) {
			return 0;
		} else {
			return Calendar.getInstance().getTime().getTime()
					- timePoint.getTime();
		}
	}

	/**
	 * Unknown keys give 0. Calling onEventBegin again with the same key restarts that key's clock.
	 */
	public long getEventDuration(String eventkey) {
		if (map.containsKey(eventkey)) {
			return Calendar.getInstance().getTime().getTime()
					- map.get(eventkey).getTime();
		} else {
			return 0;
		}
	}

	public String getLog() {
		if (sb != null) {
			return sb.toString();
		}
		return "";
	}

	public String getSequence() {
		return sequence;
	}

	public Date getStart() {
		return start;
	}

	public long getTotalCastTimes() {
		if (start == null) {
			return 0;
		} else {
			return Calendar.getInstance().getTime().getTime()
					- start.getTime();
		}
	}

	public void onEventBegin(String eventkey) {
		map.put(eventkey, Calendar.getInstance().getTime());
	}

	public void removeEvent(String eventkey) {
		if (map.containsKey(eventkey)) {
			map.remove(eventkey);
		}
	}

	public void setCountPoint() {
		timePoint = Calendar.getInstance().getTime();
	}
}
