package com.ralnoro.stubs.promotion;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.StreamOpenMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the application server's file service: the server's file system is a local folder,
 * in which a server path names the file below the folder.
 */
public class LocalFileService implements IFileService {

    private final File root;

    public LocalFileService(File root) {
        this.root = root;
    }

    public IFileref AssignFileref(String name, String engine, String path, String options, StringHolder assignedName)
        throws IOException {
        if (!"DISK".equals(engine)) {
            throw new IOException("Engine " + engine + " is not supported");
        }
        final File file = new File(root, path);
        assignedName.value = name;
        return new IFileref() {
            // The mode is ignored: each stream writes the file afresh, where the real file
            // reference also reads or appends as the mode asks.
            public IBinaryStream OpenBinaryStream(StreamOpenMode mode) throws IOException {
                if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                    throw new IOException("Cannot create " + file.getParentFile());
                }
                final OutputStream out = new FileOutputStream(file);
                return new IBinaryStream() {
                    public void Write(byte[] data) throws IOException {
                        out.write(data);
                    }

                    public void Close() throws IOException {
                        out.close();
                    }
                };
            }
        };
    }
}
