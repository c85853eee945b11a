package org.apache.james.mime4j.util;

/**
 * Stand-in for Apache James Mime4j internals: the raw bytes of a header field. The project only
 * names the type.
 */
public interface b {
}
