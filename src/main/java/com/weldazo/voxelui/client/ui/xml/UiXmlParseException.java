package com.weldazo.voxelui.client.ui.xml;

/**
 * Thrown when the incoming XML is structurally invalid or uses unsupported UI syntax.
 */
public final class UiXmlParseException extends RuntimeException {
    /**
     * Keeps the parser or I/O failure attached as the cause.
     */
    public UiXmlParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public UiXmlParseException(String message) {
        super(message);
    }
}
