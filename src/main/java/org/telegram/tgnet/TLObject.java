package org.telegram.tgnet;

// Base of every request, answer and data object sent to or from the server.
public class TLObject {
}
