/*
 * The only getter is content, which listDirectories passes on as the folder's entries.
 */
package norravio.android.sdk.module;

import java.util.List;

/**
 * Body of mcmd/getMetaData?list=true: the entries of one folder.
 */
public class MetadataList {
    private List<Metadata> content;

    public List<Metadata> getContent() {
        return content;
    }
}
