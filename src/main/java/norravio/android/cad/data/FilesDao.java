/*
 * Data access for the recent-files table. save inserts or replaces by the absolutePath primary
 * key, and the deletes match rows by absolutePath. Both queries return Flowables that emit again
 * whenever FileEntity changes.
 */
package norravio.android.cad.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

import norravio.android.cad.data.bean.FileEntity;

@Dao
public interface FilesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(FileEntity fileEntity);

    @Delete
    void deleteMultipleRecord(List<FileEntity> list);

    @Delete
    void deleteSingleRecord(FileEntity fileEntity);

    @Query("select * from FileEntity order by lastOpenTime desc")
    Flowable<List<FileEntity>> loadAll();

    @Query("select * from FileEntity where name = :name")
    Flowable<List<FileEntity>> findFilesByName(String name);
}
