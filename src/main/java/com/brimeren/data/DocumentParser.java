/*
 * Defines how a character stream is turned into a tree of DocumentComponent nodes.
 */
package com.brimeren.data;

import java.io.Reader;

public interface DocumentParser {
    DocumentComponent parse(Reader reader);
}
