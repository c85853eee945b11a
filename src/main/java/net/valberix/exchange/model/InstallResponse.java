package net.valberix.exchange.model;

/**
 * The exchange's acknowledgement of an install; it carries no fields.
 */
public class InstallResponse extends Response {
}
