/*
 * Writes a result collection as one serialized object to the path the collection reports, creating
 * any missing parent directories first; getInstance hands out one shared instance.
 */
package scan.results;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

// Saves result collections to their file with Java serialization
public class ResultManager {
    private static ResultManager instance = null;

    private ResultManager(){}

    public static ResultManager getInstance() {
        if(instance == null) {
            instance = new ResultManager();
        }
        return instance;
    }

    public void saveResultCollection(ResultCollection rc) throws IOException {
        File file = new File(rc.getFilePath());
        // A bare file name has no parent directory, so mkdirs is only called when the path names
        // one.
        if(file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // try-with-resources closes the file even when writeObject throws.
        try(ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
            os.writeObject(rc);
        }
    }
}
