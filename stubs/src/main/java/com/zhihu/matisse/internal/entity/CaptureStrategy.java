// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy (Zhihu Matisse, not served by any registry): where
// camera shots would be stored (public or not, FileProvider authority, directory).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
