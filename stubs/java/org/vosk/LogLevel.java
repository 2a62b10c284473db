/* Stand-in for Vosk's log level (see LibVosk). */
package org.vosk;

public enum LogLevel { WARNINGS }
