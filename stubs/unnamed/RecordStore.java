package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Stands in for the phone's record store: a store is a folder, each record a file in it named by
 * its number. The stores lie in the folder named by the system property unnamed.records, by
 * default .unnamed-game/records in the user's home.
 */
public final class RecordStore {
    private final File folder;

    private RecordStore(File folder) {
        this.folder = folder;
    }

    public static RecordStore openRecordStore(String name) {
        String root = System.getProperty("unnamed.records",
                new File(System.getProperty("user.home"), ".unnamed-game/records").getPath());
        File folder = new File(root, name);
        folder.mkdirs();
        return new RecordStore(folder);
    }

    /** The record's bytes, or null when the store holds no such record. */
    public byte[] getRecord(int id) {
        File file = new File(folder, id + ".rec");
        if (!file.exists()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setRecord(int id, byte[] data) {
        try {
            Files.write(new File(folder, id + ".rec").toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void deleteRecord(int id) {
        new File(folder, id + ".rec").delete();
    }
}
