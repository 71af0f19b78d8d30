/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.iflytek.util.log;

class EventLog$1 {
}
