/*
 * NorravioFile describes one entry in a sandbox, either the sandbox root (buildWithSandbox) or an
 * item built from its Metadata (buildWithMetadata). It is Parcelable so it can be passed between
 * Android components. The parcel drops metadata, so metadata-derived values are empty on a copy.
 * Display strings are computed lazily from name, metadata and size.
 */
package norravio.android.cad.data.bean

import android.os.Parcel
import android.os.Parcelable
import norravio.android.cad.utils.FileUtil
import norravio.android.cad.utils.TimeUtils
import norravio.android.sdk.module.Metadata
import norravio.android.sdk.module.Sandbox
import norravio.android.sdk.util.MetadataUtils
import java.util.Date

data class NorravioFile(var name : String, val absolutePath : String = "/", val size : Long,
                        val isDirectory : Boolean, val isFile : Boolean, val isSyncDirectory : Boolean = false,
                        val sandbox : Sandbox, val metadata : Metadata? = null): Parcelable{
    /**
     * Takes everything from the last dot onward, dot included: "a.tar.gz" gives ".gz", and
     * "README" gives "". Because it is lazy, it is computed on first access, so a later change to
     * the mutable name does not update it.
     */
    val suffix by lazy {
        if(name.lastIndexOf(".") >= 0){
           name.substring(name.lastIndexOf("."))
        }else{
            ""
        }
    }

    val updateTime: String by lazy {
        // mtime is multiplied by 1000 to turn seconds into the milliseconds Date expects, so an
        // mtime of 2 becomes Date(2000).
        if (metadata != null) TimeUtils.getReadableDate(Date(metadata.mtime * 1000)) else ""
    }

    val fileSize by lazy {
        FileUtil.readableFileSize(size)
    }

    // Metadata is not parcelled, so it is always null after unparcelling
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readInt() == 1,
        source.readInt() == 1,
        source.readInt() == 1,
        source.readParcelable<Sandbox>(Sandbox::class.java.getClassLoader())!!
    )

    override fun describeContents(): Int = 0

    /**
     * The write order must match the order the Parcel constructor reads in. Booleans travel as 1
     * or 0 ints.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(name)
            writeString(absolutePath)
            writeLong(size)
            writeInt(if(isDirectory) 1 else 0)
            writeInt(if(isFile) 1 else 0)
            writeInt(if(isSyncDirectory) 1 else 0)
            writeParcelable(sandbox, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NorravioFile> = object : Parcelable.Creator<NorravioFile> {
            override fun createFromParcel(source: Parcel): NorravioFile = NorravioFile(source)
            override fun newArray(size: Int): Array<NorravioFile?> = arrayOfNulls(size)
        }

        /**
         * The sandbox root keeps the default path "/" and uses the sandbox's used space as its
         * size.
         */
        fun buildWithSandbox(sandbox : Sandbox) : NorravioFile{
            return NorravioFile(
                    name = sandbox.name,
                    size = sandbox.usedSpace,
                    isDirectory = true,
                    isFile = false,
                    sandbox = sandbox,
                    isSyncDirectory = true
            )
        }

        /**
         * isFile is always the negation of isDirectory here, and isSyncDirectory stays false.
         */
        fun buildWithMetadata(sandbox : Sandbox,  metadata: Metadata) : NorravioFile{
            return NorravioFile(
                    name = MetadataUtils.getDisplayName(metadata),
                    absolutePath = metadata.path,
                    size = metadata.size,
                    isDirectory = MetadataUtils.isDirectory(metadata),
                    isFile = !MetadataUtils.isDirectory(metadata),
                    sandbox = sandbox,
                    metadata = metadata
            )
        }
    }
}
