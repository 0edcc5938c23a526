package com.ralnoro.stubs.promotion;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.metadata.promotion.ContentHandlerInterface;
import com.ralnoro.services.TransportException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the desktop promotion tool: the packaged files of an import package, each a file of
 * the package folder recorded under the name it had in the source.
 */
public class PackageContent implements ContentHandlerInterface {

    private final Map<String, Map<String, File>> files = new HashMap<String, Map<String, File>>();

    public void add(String itemId, String sourceName, File file) {
        if (!files.containsKey(itemId)) {
            files.put(itemId, new LinkedHashMap<String, File>());
        }
        files.get(itemId).put(sourceName, file);
    }

    public Map getBinaryContent(String itemId) throws TransportException, IOException {
        Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();
        if (files.containsKey(itemId)) {
            for (Map.Entry<String, File> file : files.get(itemId).entrySet()) {
                if (!file.getValue().isFile()) {
                    throw new TransportException("The package has no file " + file.getValue());
                }
                streams.put(file.getKey(), new FileInputStream(file.getValue()));
            }
        }
        return streams;
    }

    public void writeToBinaryStream(InputStream in, IBinaryStream out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        out.Write(bytes.toByteArray());
        out.Close();
    }
}
