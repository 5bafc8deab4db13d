/*
 * Keeps a list of files the user has opened, backed by the DAO from FilesDaoDataBase. Saving
 * stamps the entity with the current time, and removing deletes its one record; both hand the
 * entity to the DAO on the io scheduler and return at once, so the caller gets no completion or
 * error signal. Reads return the DAO's Flowable of all records unchanged. One shared instance is
 * created lazily.
 */
package norravio.android.cad.data;

import android.annotation.SuppressLint;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

import norravio.android.cad.data.bean.FileEntity;
import norravio.android.cad.utils.schedulers.SchedulerProvider;

public class RecentFilesRepository {
    private static RecentFilesRepository instance;
    private FilesDaoDataBase mDataBase;

    private RecentFilesRepository(FilesDaoDataBase mDataBase) {
        this.mDataBase = mDataBase;

    }

    /**
     * Creates the instance on the first call. A thread that waited on the class lock checks again,
     * so it does not build a second repository.
     */
    public static RecentFilesRepository getInstance() {
        if (instance == null) {
            synchronized (RecentFilesRepository.class) {
                if (instance == null)
                    instance = new RecentFilesRepository(FilesDaoDataBase.getInstance());
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    public void saveRecentlyOpenedFile(FileEntity fileEntity) {
        // The time is set on the caller's thread before the write is scheduled, so it records when
        // this method was called, not when the io thread runs.
        fileEntity.lastOpenTime = new Date();
        Flowable.just(fileEntity).subscribeOn(SchedulerProvider.INSTANCE.io()).subscribe(new Consumer<FileEntity>() {
            @Override
            public void accept(FileEntity fileEntity) {
                mDataBase.FileDao().save(fileEntity);
            }
        });

    }
    @SuppressLint("CheckResult")
    public void removeRecentlyOpenedFile(FileEntity fileEntity) {
        Flowable.just(fileEntity).subscribeOn(SchedulerProvider.INSTANCE.io()).subscribe(new Consumer<FileEntity>() {
            @Override
            public void accept(FileEntity fileEntity) {
                mDataBase.FileDao().deleteSingleRecord(fileEntity);
            }
        });
    }

    public Flowable<List<FileEntity>> getAllRecentlyOpenedFile() {
        return mDataBase.FileDao().loadAll();
    }

}
