package com.ixrelin.kiko.editor;

/**
 * Declares no methods, so implementing it adds no behaviour.
 */
public interface KKToolbarProtocol {

}
