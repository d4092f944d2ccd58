package com.garletra.uaf.ver0100.message;

/**
 * A response sent back to the server.
 */
public class UafResponse extends UafMessage {
}
