/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.iflytek.business.content.readtext;

class ReadSpeaker$1 {
}
