package net.valberix.exchange.model;

/**
 * The exchange's acknowledgement of a click; it carries no fields.
 */
public class ClickResponse extends Response {
}
