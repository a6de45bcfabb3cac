/*
 * Checked exception that carries, as its cause, whatever made a value in a JDF job ticket
 * unreadable.
 */
package com.valvonex.jdf.service;

/**
 * Thrown when a JDF job ticket holds a value that cannot be read, such as a bad result URL.
 */
public class MalformedJDFJobTicketException extends Exception {

    private static final long serialVersionUID = 1L;

    public MalformedJDFJobTicketException(final Throwable cause) {
        super(cause);
    }
}
