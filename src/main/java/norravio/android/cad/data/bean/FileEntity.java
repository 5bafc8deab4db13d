/*
 * A Room row for one file path. The path is the primary key, so each path is a single row. The
 * name and suffix are derived from the path when the entity is built.
 */
package norravio.android.cad.data.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.File;
import java.util.Date;

/**
 * A file on this device, as listed by the Local page and kept in the recent-files table
 * (FilesDao_Impl reads and writes the public fields).
 */
@Entity(indices = {@Index("lastOpenTime"), @Index("absolutePath")})
public class FileEntity {

    public String name;

    @PrimaryKey
    @NonNull
    public String absolutePath;

    /** Extension with its dot, as written in the name (".dwg"); "" when the name has none. */
    public String suffix;

    /** Set when the file is recorded as opened; stored as epoch milliseconds by Converters. */
    public Date lastOpenTime;

    // Room uses this constructor. For example, "/a/plan.v2.DWG" gives ".DWG", "/a/README" gives
    // "", and "/a/.cfg" gives ".cfg".
    public FileEntity(@NonNull String absolutePath) {
        this.absolutePath = absolutePath;
        this.name = new File(absolutePath).getName();
        int dot = name.lastIndexOf('.');
        this.suffix = dot >= 0 ? name.substring(dot) : "";
    }

    // @Ignore stops Room from choosing this second constructor.
    @Ignore
    public FileEntity(File file) {
        this(file.getAbsolutePath());
    }

    public File getFile() {
        return new File(absolutePath);
    }

    // Asks the file system on every call, so a deleted file counts as neither a directory nor a
    // file.
    public boolean isDirectory() {
        return getFile().isDirectory();
    }

    public boolean isFile() {
        return getFile().isFile();
    }
}
