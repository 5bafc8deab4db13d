/*
 * Process-wide Room database holding the FileEntity table at schema version 2, with Date fields
 * stored through Converters. buildDatabase must run before getInstance, which throws otherwise;
 * App.onCreate calls it at startup.
 */
package norravio.android.cad.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import norravio.android.cad.data.bean.FileEntity;

@Database(entities = {FileEntity.class}, version = 2, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class FilesDaoDataBase extends RoomDatabase {
    public abstract FilesDao FileDao();

    private static FilesDaoDataBase sInstance;

    public static FilesDaoDataBase getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("You need call buildDatabase FilesDaoDataBase first!");
        }
        return sInstance;
    }

    // Later calls do nothing once an instance exists. Because of the destructive fallback, a
    // version change with no migration drops and recreates the table, and the stored entries are
    // lost.
    public static void buildDatabase(Context context) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(),
                    FilesDaoDataBase.class, "files_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
    }
}
