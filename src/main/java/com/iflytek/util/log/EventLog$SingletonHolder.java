package com.iflytek.util.log;

/**
 * Holds the single EventLog; class loading makes its creation thread-safe.
 */
class EventLog$SingletonHolder {
  static final EventLog INSTANCE = new EventLog();

  private EventLog$SingletonHolder() {
  }
}
