/*
 * A plant record that gets a random UUID id and a creation time by default. It has helpers that
 * locate and decode its photo, which is stored as a JPEG named after the id under a photos
 * subdirectory.
 */
package net.dorbetix.watering.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ObjectsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import net.dorbetix.watering.Utils;

public class Plant {
    public String id;
    public int icon;
    public String name;
    public String notes;
    public long created;
    public boolean deleted;

    public Plant() {
        // The random id also names the photo file, so the id must not change once a photo exists.
        id = UUID.randomUUID().toString();
        created = Utils.now();
    }

    public Plant(String id, int icon, String name, String notes, long created, boolean deleted) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.notes = notes;
        this.created = created;
        this.deleted = deleted;
    }

    /**
     * Creates the photos subdirectory when it is missing and ignores whether mkdir succeeds; for
     * id abc the result is <filesDir>/photos/abc.jpg. The file itself is not created here.
     */
    public File getPhotoFile(File fsFilesDir) {
        File dir = new File(fsFilesDir, "photos");
        if(!dir.exists()) dir.mkdir();
        return new File(dir, id + ".jpg");
    }

    /**
     * Throws FileNotFoundException when no photo was saved, and BitmapFactory returns null for
     * data it cannot decode. The stream is closed in every case and close errors are dropped.
     */
    public Bitmap getPhotoBitmap(File fsFilesDir) throws FileNotFoundException {
        FileInputStream photoStream = new FileInputStream(getPhotoFile(fsFilesDir));
        try {
            return BitmapFactory.decodeStream(photoStream);
        } finally {
            try {
                photoStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Plant(id=%s, icon=%d, name=%s, notes=%s, created=%d, deleted=%b)",
                id, icon, name, notes, created, deleted);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all six fields, so two copies of the same plant with different names are not
        // equal.
        return obj != null
            && obj == this
            || (obj instanceof Plant
                && ObjectsCompat.equals(id, ((Plant) obj).id)
                && icon == ((Plant) obj).icon
                && ObjectsCompat.equals(name, ((Plant) obj).name)
                && ObjectsCompat.equals(notes, ((Plant) obj).notes)
                && created == ((Plant) obj).created
                && deleted == ((Plant) obj).deleted);
    }

    @Override
    public int hashCode() {
        int result = 31 * id.hashCode();
        result += icon;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        // The cast keeps only the low 32 bits of the creation time.
        result = 31 * result + (int) created;
        result = 31 * result + (deleted ? 1 : 0);
        return result;
    }

}
