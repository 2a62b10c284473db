/* Stand-in for a Vosk model (see LibVosk): it only checks that the model folder exists. */
package org.vosk;

import java.io.File;
import java.io.IOException;

public class Model implements AutoCloseable {
    public Model(String path) throws IOException {
        if (!new File(path).isDirectory()) throw new IOException("Failed to create a model");
    }

    @Override
    public void close() {}
}
