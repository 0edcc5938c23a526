package com.ralnoro.iom.SAS;

import java.io.IOException;

/**
 * Stand-in for the application server's client API: a fileref, a name assigned to a file.
 */
public interface IFileref {

    IBinaryStream OpenBinaryStream(StreamOpenMode mode) throws IOException;
}
