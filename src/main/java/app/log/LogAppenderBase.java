package app.log;

import b3.c_2;
import b3.g_2;

/**
 * Abstract base that adds no members of its own.
 */
public abstract class LogAppenderBase<E> extends c_2 implements g_2 {
}
