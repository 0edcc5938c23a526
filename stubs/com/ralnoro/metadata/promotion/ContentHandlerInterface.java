package com.ralnoro.metadata.promotion;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.services.TransportException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Stand-in for the desktop promotion tool: the packaged content (files) of an import package
 * (com.ralnoro.stubs.promotion.PackageContent implements it).
 */
public interface ContentHandlerInterface {

    /** The item's packaged files: a new stream of each, by the file's name in the source. */
    Map getBinaryContent(String itemId) throws TransportException, IOException;

    /** Copies the stream into the server stream and closes both. */
    void writeToBinaryStream(InputStream in, IBinaryStream out) throws IOException;
}
