package com.ralnoro.iom.SAS;

import java.io.IOException;

/**
 * Stand-in for the application server's client API: a binary stream on a server file.
 */
public interface IBinaryStream {

    void Write(byte[] data) throws IOException;

    void Close() throws IOException;
}
