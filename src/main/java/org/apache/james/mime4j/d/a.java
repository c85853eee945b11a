/*
 * Declares read access to three values: a raw form of type b, a name and a body string.
 */
package org.apache.james.mime4j.d;

import org.apache.james.mime4j.util.b;

public interface a {

      b getRaw();

      String getName();

      String getBody();
   }
