package com.cyvivan.calling;

/**
 * Marker interface shared by the screens and by API_Request. The backend addresses are written
 * out in API_Request itself, so no constant is declared here.
 */
public interface API_Constant {
}
